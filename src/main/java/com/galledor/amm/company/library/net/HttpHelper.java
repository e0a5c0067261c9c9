package com.galledor.amm.company.library.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Asynchronous HTTP GET. Callable from any thread.
 */
public class HttpHelper {

	private static final String TAG = "<COM.GALLEDOR.AMM.COMPANY.LIBRARY>";

	/**
	 * GETs url on a worker thread and hands the UTF-8 body to handler.onSuccess on the main
	 * thread. A failed request or an empty body is logged and onSuccess is not called.
	 */
	public static void get(final String url, final HttpResponseHandler handler) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse response = httpClient.execute(new HttpGet(url));
					int status = response.getStatusLine().getStatusCode();
					HttpEntity entity = response.getEntity();
					final String body = (entity == null) ? null : EntityUtils.toString(entity, "UTF-8");
					if (status / 100 != 2 || body == null || body.length() == 0) {
						Log.e(TAG, "GET " + url + " failed: HTTP " + status + ", empty body: " + (body == null || body.length() == 0));
						return;
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							handler.onSuccess(body);
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "GET " + url + " failed", e);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
}
