/*
 * WebViewClient that hands tel: links to an ACTION_VIEW activity and mailto: links to an email
 * chooser, and loads every other URL in the same WebView. It shows a custom loading toast from
 * page start until the page finishes or fails. It creates and exposes a WebBridge for the same
 * context, and loadScript forwards JavaScript calls to that bridge. setLoadingShow turns the toast
 * off for later page loads.
 */
package com.galledor.amm.company.library.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galledor.amm.company.library.R;

import java.util.HashMap;

/**
 * WebClient Class
 */
public class WebClient extends WebViewClient {
    
	/**
	 * 브릿지명
	 */
	public static final String BRIDGE_NAME = "ANDROID_WEB_BRIDGE";
	
	/**
	 * rfc822 메일 MIME 타입
	 */
	public static final String MIME_TYPE_RFC = "message/rfc822";
	
	/**
	 * 일반 텍스트 구분 타입
	 */
	public static final String MIME_TYPE_TEXT = "plain/text";
	
	/**
	 * 이메일 Handler Prefix
	 */
	public static final String URI_TYPE_EMAIL = "mailto:";
	
	/**
	 * 전화 Handler Prefix
	 */
	public static final String URI_TYPE_PHONE = "tel:";

	/**
	 * Javascript Handler Prefix
	 */
	public static final String URI_TYPE_JAVASCRIPT = "javascript:";
	
	/**
	 * 이메일 선택 창 제목
	 */
	private static final String EMAIL_CHOOSER_TITLE = "Send Email";
	
	/**
	 * 로딩 상태를 의미
	 */
	private static final int LOADING_COMPLETE = 100;
	
	/**
	 * 토스트 시간 설정(LENGTH_LONG, 토스트가 받는 가장 긴 시간)
	 */
	private static final int MAX_DURATION_LOADING_SHOW = Toast.LENGTH_LONG;
	
	private static final String MSG_LOADING_TITLE = "로딩 중...";
	
    private Context mContext = null;
    /**
     * True by default; when false, onPageStarted shows no toast, but hiding still runs on finish
     * and error.
     */
    private boolean mIsShowLoading;
	private WebBridge mBridge = null;
	/**
	 * Held so that hideProgressMessage can cancel the toast currently shown; null when none is.
	 */
	private Toast mToast = null;
	
	public WebClient(Context paramContext) {
		this.mContext = paramContext;
		this.mBridge = new WebBridge(paramContext);
		this.mIsShowLoading = true;
	}
	
	public WebBridge getBridge() { return mBridge; }
	
	public void setLoadingShow(boolean paramIsShow) { this.mIsShowLoading = paramIsShow; }

	/**
	 * Always returns true, so the WebView never loads a URL on its own; URLs that are neither tel:
	 * nor mailto: are loaded explicitly instead.
	 */
	@Override
	/**
	 * 페이지 선택 이벤트
	 */
	public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramURL)
	{
		if(paramURL.startsWith(URI_TYPE_PHONE)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paramURL));
			mContext.startActivity(intent);
		}else if(paramURL.startsWith(URI_TYPE_EMAIL)) {
			// 이메일 발송 폼
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(MIME_TYPE_TEXT);
			// The recipient is everything after the seven-character mailto: prefix, including any
			// query part.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{paramURL.substring(URI_TYPE_EMAIL.length())});
			intent.putExtra(Intent.EXTRA_SUBJECT, "");
			intent.putExtra(Intent.EXTRA_TEXT, "");
			mContext.startActivity(Intent.createChooser(intent, EMAIL_CHOOSER_TITLE));
		}else{
			paramWebView.loadUrl(paramURL);
		}
		
		return true;
	}

	@Override
	/**
	 * 화면 로딩 시작 이벤트
	 */
	public void onPageStarted(WebView paramWebView, String paramURL, Bitmap paramBitmap)
	{
		// javascript: URLs start no network load, so they show no toast.
		if(mIsShowLoading) {
			// 자바스크립트 호출시 네트웍 동작 없음
			if(!paramURL.startsWith(URI_TYPE_JAVASCRIPT)) {
				showProgressMessage();
			}
		}
	}
	
	@Override
	/**
	 * 화면 로딩 종료 이벤트
	 */
	public void onPageFinished(WebView paramWebView, String paramURL)
	{
		// A page that finishes below full progress leaves the toast up until it times out or an
		// error hides it.
		if(paramWebView.getProgress() >= LOADING_COMPLETE) {
			hideProgressMessage();
		}
	}

    @Override
    /**
     * 화면 로딩 오류 메시지
     */
    public void onReceivedError(WebView paramWebView, int errorCode, String description, String failingUrl)
    {
        // Errors hide the toast whatever the progress is.
        hideProgressMessage();
    }
    
    /**
     * javascript 실행
     * @param paramWebView
     * @param paramFuncName
     * @param paramArgs
     */
    public void loadScript(WebView paramWebView, String paramFuncName, HashMap<String, String> paramArgs)
    {
    	// context -> javascript
    	mBridge.callJavaScript(paramWebView, paramFuncName, paramArgs);
    }

    /**
     * 프로그레스 출력
     */
    private void showProgressMessage()
    {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View customView = inflater.inflate(R.layout.w_transient_notification, null);
		// Each call builds a new toast and replaces mToast, so a later hide cancels only the most
		// recent one.
		mToast = new Toast(mContext);
		mToast.setView(customView);
		mToast.setText(MSG_LOADING_TITLE);
		mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		// LENGTH_LONG is the longest duration a Toast takes, so the toast goes away by itself even
		// if no finish or error event hides it.
		mToast.setDuration(MAX_DURATION_LOADING_SHOW);
		mToast.show();
    }
    
    /**
     * 프로그레스 해제
     */
    private void hideProgressMessage()
	{
		if(mToast != null) {
			mToast.cancel();
			// Cleared so that a second hide call does nothing.
			mToast = null;
		}
	}
}
