package com.galledor.amm.company.library.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * WebBridge Class
 */
public class WebBridge {
	/**
	 * 컨텍스트에 대한 로거 메시지 접두사
	 */
	private static final String LOG_PREFIX_CONTEXT = " context: ";

	/**
	 * 실행 인수에 대한 로거 메시지 접두사
	 */
	private static final String LOG_PREFIX_ARGS = " args: ";
	
	/**
	 * 웹 자바스크립트 실행 URL 접두사
	 */
	private static final String URL_JAVASCRIPT_PREFIX = "javascript:";
	
	/**
	 * 컨텍스트 보관
	 */
	private Context mContext = null;
	
	/**
	 * 생성자.
	 * @param context 컨텍스트
	 */
	public WebBridge(Context context) {
		mContext = context;
	}
	
	/**
	 * 컨텍스트를 반환한다.
	 * @return 컨텍스트
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * Android Activity를 가동한다.
	 * <pre>
	 * php/jsp -> javascript -> context.startActivity
	 * </pre>
	 * @param 액티비티명
	 */
	@JavascriptInterface
	public void startActivity(String sActivityName) {
		if(!StringUtils.isEmpty(sActivityName)) {
			try {
				Class<?> cls = Class.forName(sActivityName);
				Intent intent = new Intent(mContext, cls);
				mContext.startActivity(intent);
			} catch (Exception e) {
				Log.e("<COM.GALLEDOR.AMM.COMPANY.LIBRARY>", e.getMessage(), e);
			}
		}
	}
	
	/**
	 * 토스트 메시지를 출력한다.
	 * <pre>
	 * php/jsp -> javascript -> context.showToastMessage
	 * </pre>
	 * @param 출력 메시지
	 */
	@JavascriptInterface
	public void showToastMessage(String sMessage) {
		if(!StringUtils.isEmpty(sMessage)) {
		    Toast toast = Toast.makeText(mContext, sMessage, Toast.LENGTH_LONG);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
	}
	
	/**
	 * 자바스크립트를 실행 한다.
	 * <pre>
	 * context -> javascript
	 * </pre>
	 * @param 웹뷰
	 * @param 자바스크립트 함수명
	 * @param 전달 인자
	 */
	public void callJavaScript(WebView webView, String sFunctionName, HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		String outParam = null;
		if(params != null) {
			outParam = "";
		}
		sb.append(URL_JAVASCRIPT_PREFIX);
		sb.append(sFunctionName).append("(");
		if(outParam != null) {
			sb.append("'").append(outParam).append("'");
		}
		sb.append(");");
		webView.loadUrl(sb.toString());
	}
	
	/**
	 * javascript 로거 메시지를 출력한다.
	 * <pre>
	 * php/jsp -> javascript -> context.logToAndroid
	 * </pre>
	 * @param 출력 메시지
	 */
	@JavascriptInterface
	public void logToAndroid(String sMessage) {
		if(!StringUtils.isEmpty(sMessage)) {
			Log.d("<COM.GALLEDOR.AMM.COMPANY.LIBRARY>", "js: " + sMessage);
		}
	}
	
	/**
	 * javascript 로거 메시지를 출력한다.
	 * <pre>
	 * context -> javascript -> debugLog
	 * </pre>
	 * @param 출력 메시지
	 */
	public void logToJavascript(WebView webView, String sMessage) {
		if(!StringUtils.isEmpty(sMessage)) {
			webView.loadUrl(URL_JAVASCRIPT_PREFIX + "debugLog(" + JSONObject.quote(sMessage) + ");");
		}
	}
}
