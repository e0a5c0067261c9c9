/*
 * Common base for this app's activities, holding shared setup, device identity, network requests
 * and toast and dialog helpers. onCreate must run first, since it sets up the database,
 * preferences, application reference and deviceId that requests and subclasses rely on.
 * requestList builds a URL from C.URL_FEED and issues a GET through HttpHelper with resHandler.
 * resHandler's success callback calls parseResponseBody, which subclasses override to consume the
 * body. Progress and message toasts are kept in fields so they can be cancelled later by
 * hideProgressToast and onPause.
 */
package com.galledor.amm.company.u00873.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import com.galledor.amm.company.library.net.HttpHelper;
import com.galledor.amm.company.library.net.HttpResponseHandler;
import com.galledor.amm.company.u00873.AmmApplication;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.bean.AmmConfig;
import com.galledor.amm.company.u00873.db.DBOperation;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.enm.HandlerConst;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.U;

import java.util.UUID;

public class BaseFragmentActivity extends FragmentActivity {
	public SharedPreferences.Editor prefEditor;
	protected AmmApplication application;
	protected String deviceId;
	protected DBOperation dbOperation;
	protected Toast msgToast;
	public Toast toast;
	public AlertDialog alertDialog;
	public SharedPreferences preferences;
	public AmmConfig ammConfig;
	private String className;

	public HandlerConst[] handlerConst = HandlerConst.values();

	//true일 경우 다시 로딩을 실행하지 않는다.
	protected boolean isAlreadyLoaded = false;
	protected boolean isNotConnected = false;

	/**
	 * The message's what value indexes HandlerConst.values(), so it must be a valid ordinal. For
	 * the normal case, obj must be an Object[] with a FileName at index 1. Other constants are
	 * ignored.
	 */
	@SuppressLint("HandlerLeak")
	public Handler toggleHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (handlerConst[msg.what]) {
				case normal:
					Object obj[] = (Object[])msg.obj;
					U.setDrawable(obj[0], (FileName)obj[1]);
			}
		}
	};

	@SuppressLint("HandlerLeak") 
	private Handler closeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 0:
					System.exit(0);
					break;
			}
		}
	};

	/**
	 * Every successful response is routed to parseResponseBody on this activity, so a subclass
	 * only overrides that method to receive the body.
	 */
	protected HttpResponseHandler resHandler = new HttpResponseHandler(this, false) {
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			BaseFragmentActivity.this.parseResponseBody(response);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		C.context = this;
		className = this.getClass().getName();

		U.v(className);

		dbOperation = new DBOperation(this);

		preferences = getSharedPreferences(C.PREF, MODE_PRIVATE);
		prefEditor = preferences.edit();
		application = (AmmApplication)getApplicationContext();
		
		getDeviceId_2();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putSerializable only compiles if hFileMap is Serializable; the map is saved under the
		// outstate_hashmap_filename key.
		outState.putSerializable(Constant.outstate_hashmap_filename.toString(), application.hFileMap);
	}

	/**
	 * The id is cached in preferences, so it stays the same across launches. A saved id is reused;
	 * otherwise the telephony id is read, with a random UUID as the fallback when that returns
	 * null. commit writes synchronously, so the id is stored before onCreate continues.
	 */
	private void getDeviceId_2(){
		String tempId = preferences.getString(C.PREF_DEVICE_ID, null);
		
		if( tempId == null ) {
			TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telManager.getDeviceId();
			if( deviceId == null ) {
				deviceId = UUID.randomUUID().toString();
				U.v("{ device_id(java UUID) } : "+ deviceId);
			}else{
				U.v("{ device_id } : "+ deviceId);
			}
			
			prefEditor.putString(C.PREF_DEVICE_ID, deviceId);
			prefEditor.commit();
		}else{
			deviceId = tempId;
			U.v("{ device_id } : "+ deviceId);
		}
	}

	/**
	 * The dialog has only a confirm button that dismisses it; its message is set per use in
	 * showDialogMessage.
	 */
	public void createAlertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(getResources().getString(R.string.text_confirm),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss(); 
            }
		});
		alertDialog = builder.create();
	}

	public String getRequestUrl(String url) {
		return getRequestUrl(url, null);
	}

	public void requestList(final String url) {
		requestList(url, null);
	}

	/**
	 * The parts are joined with no separator, so the caller supplies any "?" or "&". For example,
	 * url "uuid=x&code=31" with a null parameter gives C.URL_FEED followed directly by
	 * "uuid=x&code=31".
	 */
	public String getRequestUrl(String url, final String parameter) {
				
		StringBuilder sb = new StringBuilder();
		sb.append(C.URL_FEED);
		sb.append(url);
		if ( parameter != null ) sb.append(parameter);

		U.v(sb.toString());
		return sb.toString();
	}

	/**
	 * Clearing the field lets a later showProgressToast start fresh and makes repeat calls
	 * harmless.
	 */
	protected final void hideProgressToast() {
		if(toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_reverse_left, R.anim.slide_reverse_right);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the message toast on pause keeps it from showing over the next screen.
		if(msgToast != null) {
			msgToast.cancel();
			msgToast = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Base behaviour only marks the screen as loaded; overrides that skip super leave
	 * isAlreadyLoaded false.
	 */
	protected void parseResponseBody(String response) {
		isAlreadyLoaded = true;
	}

	public void requestList(final String url, final String parameter) {
		// With a zero delay the request still runs on a later pass of the main loop, after the
		// caller's current method has returned.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				HttpHelper.get(getRequestUrl(url, parameter), resHandler);
			}
		}, 0);
	}

	/**
	 * The dialog is built on first use and then reused, so only its message changes between calls.
	 */
	public void showDialogMessage(int message){
		if (alertDialog == null) {
			createAlertDialog();
		}
		
		alertDialog.setMessage(getString(message));
		alertDialog.show();
	}

	/**
	 * @param resId 표시할 문자열의 리소스 id
	 */
	protected final void showProgressToast(int resId) {
		toast = new Toast(this);
		toast.setView(getLayoutInflater().inflate(R.layout.w_transient_notification, null));
		toast.setText(getString(resId));
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		// The longest length a toast takes. hideProgressToast cancels it.
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Each call replaces the field, so onPause can cancel only the most recent message toast.
	 */
	protected void showMsgToast(String msg) {
		msgToast = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT);
		msgToast.setGravity(Gravity.CENTER, 0, 0);
		msgToast.show();
	}

}
