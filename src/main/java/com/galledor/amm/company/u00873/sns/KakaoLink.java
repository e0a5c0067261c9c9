package com.galledor.amm.company.u00873.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galledor.amm.company.u00873.util.U;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shares a message through KakaoTalk's kakaolink:// (v2) scheme.
 */
public class KakaoLink {

	private static final String LINK_URI = "kakaolink://sendurl";
	private static final String API_VER = "2.0";

	private Context mContext;

	private KakaoLink(Context context) {
		mContext = context;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context);
	}

	/**
	 * @return whether an installed app handles kakaolink:// links
	 */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK_URI));
		return !mContext.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * With no app for the scheme, startActivity throws ActivityNotFoundException to the caller. An
	 * encoding name the platform does not know is logged, and nothing opens.
	 */
	public void openKakaoLink(Activity activity, String url, String message, String appId,
			String appVer, String appName, String encoding) {
		try {
			StringBuilder link = new StringBuilder(LINK_URI);
			// Each value is URL-encoded in the given encoding, so the message "a b" becomes
			// msg=a+b. apiver and type are fixed and are appended as they are.
			link.append("?msg=").append(URLEncoder.encode(message, encoding));
			link.append("&url=").append(URLEncoder.encode(url, encoding));
			link.append("&appid=").append(URLEncoder.encode(appId, encoding));
			link.append("&appver=").append(URLEncoder.encode(appVer, encoding));
			link.append("&appname=").append(URLEncoder.encode(appName, encoding));
			link.append("&apiver=").append(API_VER);
			link.append("&type=link");
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.toString())));
		} catch (UnsupportedEncodingException e) {
			U.e(e);
		}
	}
}
