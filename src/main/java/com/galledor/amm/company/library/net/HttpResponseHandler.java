package com.galledor.amm.company.library.net;

import android.content.Context;

/**
 * Callback of HttpHelper.get. onSuccess runs on the main thread with the response body.
 * One instance serves overlapping requests, so it keeps no state of its own.
 */
public class HttpResponseHandler {

	/**
	 * @param context may be null
	 * @param showProgress false at every caller; they show their own progress
	 */
	public HttpResponseHandler(Context context, boolean showProgress) {
	}

	public void onSuccess(String responseBody) {
	}
}
