package com.galledor.amm.company.u00873.fragments;

import android.widget.ListAdapter;

import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.adapter.ContentAdapter_kjh;
import com.galledor.amm.company.u00873.bean.AmmContentObj;
import com.galledor.amm.company.u00873.util.remoteimg.ImageFetcher;

import java.util.List;

/**
 * Gallery variant of the content list. The adapter handles clicks itself and casts its context
 * to ContentActivity, so it is built with the activity.
 */
public class ContentFragment_kjh extends ListFragmentBase<AmmContentObj> {
	private ContentAdapter_kjh adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.f_content_kjh;
	}

	@Override
	protected ListAdapter createAdapter() {
		adapter = new ContentAdapter_kjh(getActivity());
		// Gallery cells are wider than list thumbnails: sample to half the screen width.
		adapter.setImageFetcher(new ImageFetcher(application.scrWidth / 2, application.scrWidth / 2));
		return adapter;
	}

	@Override
	protected void bind(List<AmmContentObj> list, String boardIdx) {
		adapter.setBoardIdx(boardIdx);
		adapter.setListData(list);
	}
}
