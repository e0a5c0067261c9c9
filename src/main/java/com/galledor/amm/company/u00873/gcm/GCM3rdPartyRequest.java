/*
 * Posts the device id and push token as a form to the feed URL on its own thread. The caller
 * stores the values with send and then calls start; send alone sends nothing.
 */
package com.galledor.amm.company.u00873.gcm;

import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.HttpPostSender;
import com.galledor.amm.company.u00873.util.U;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the push registration (request code 19) to the company's server. The reply is ignored.
 */
public class GCM3rdPartyRequest extends Thread {

	private String mParams;
	private String mDeviceId;
	private String mRegId;

	public GCM3rdPartyRequest() {
	}

	/**
	 * Call this before start: Thread.start makes these writes visible to run, but later writes are
	 * not guaranteed to be seen.
	 */
	public void send(String params, String deviceId, String regId) {
		mParams = params;
		mDeviceId = deviceId;
		mRegId = regId;
	}

	@Override
	public void run() {
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uuid", mDeviceId));
			nameValuePairs.add(new BasicNameValuePair("token", mRegId));
			nameValuePairs.add(new BasicNameValuePair("os", "Android"));
			nameValuePairs.add(new BasicNameValuePair("receive", C.YES));
			// URL_FEED ends in "?", so params is the query string, as "a=1" giving feed?a=1.
			HttpPostSender.sendPost(C.URL_FEED + mParams, nameValuePairs);
		} catch (Exception e) {
			U.e(e);
		}
	}
}
