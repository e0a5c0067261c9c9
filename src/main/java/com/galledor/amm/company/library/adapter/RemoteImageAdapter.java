package com.galledor.amm.company.library.adapter;

import android.widget.BaseAdapter;

/**
 * Adapter whose rows show remote images, for RemoteImageLoader.
 */
public abstract class RemoteImageAdapter extends BaseAdapter {

	/**
	 * @return the image URL of the row, or null/empty when it has none
	 */
	public abstract String getRemoteImageUrl(int position);
}
