/*
 * Base screen that other activities extend to share setup and helpers. onCreate points the shared
 * C.context at this activity and opens the database helper, the private preferences and the
 * application object, then loads or creates a device id cached in preferences. Requests join
 * C.URL_FEED with a path, run an HTTP GET through resHandler, and pass successful bodies to
 * parseResponseBody, which subclasses can override. Dialogs and toasts are built on demand and
 * kept in fields so later calls can reuse or cancel them.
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
import android.view.LayoutInflater;
import android.view.View;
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

public class BaseActivity extends FragmentActivity {

	protected DBOperation dbOperation;

	protected SharedPreferences preferences;
	protected SharedPreferences.Editor prefEditor;
	
	protected AmmConfig ammConfig;

	protected String deviceId;

	protected AmmApplication application;

	public Toast toast;
	protected Toast msgToast;
	/**
	 * 警告对话框
	 */
	public AlertDialog alertDialog;

	private String className;

	/**
	 * 文件状态改变的Handler管理
	 */
	public HandlerConst[] handlerConst = HandlerConst.values();

	/**
	 * Set to true by the default parseResponseBody after a successful response.
	 */
	protected boolean isAlreadyLoaded = false;

	/**
	 * 默认为UI线程的Handler（如果使用子线程中的Handler的情况，可在子线程中将其初始化）
	 */
	@SuppressLint("HandlerLeak")
	public Handler toggleHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// msg.what is used as an index into HandlerConst.values(). A value outside that range
			// throws ArrayIndexOutOfBoundsException, and any constant other than normal is
			// ignored.
			switch (handlerConst[msg.what]) {
			case normal:
				// The sender must pass an Object[] holding the target at index 0 and a FileName at
				// index 1.
				Object[] obj = (Object[]) msg.obj;
				U.setDrawable(obj[0], (FileName) obj[1]);
				break;
			}
		};
	};

	/**
	 * 关闭Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler closeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				System.exit(0);
				break;
			}
		};
	};

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// C.context is overwritten on every create, so it always refers to the most recently
		// created activity.
		C.context = this;
		className = this.getClass().getName();
		U.v(className);
		dbOperation = new DBOperation(this);

		// Preferences and the editor must be ready before the device id lookup at the end of
		// onCreate, which reads and writes them.
		preferences = getSharedPreferences(C.PREF, Context.MODE_PRIVATE);
		prefEditor = preferences.edit();

		application = (AmmApplication) getApplicationContext();
		// 获取deviceid
		this.getDeviceId_2();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// hFileMap is stored in the saved state under the outstate_hashmap_filename key, so the
		// bundle needs it to be serializable.
		outState.putSerializable(Constant.outstate_hashmap_filename.toString(),
				application.hFileMap);
	}

	/**
	 * 第二种获取deviceId方法
	 */
	private void getDeviceId_2() {
		String prefDeviceId = preferences.getString(C.PREF_DEVICE_ID, null);
		// The id is computed only on first run. Later launches reuse the stored value.
		if(prefDeviceId == null){
			TelephonyManager telManager = (TelephonyManager) getSystemService (this.TELEPHONY_SERVICE);
			deviceId = telManager.getDeviceId ();
			// When the telephony service returns no id, a random UUID is used instead, and that
			// UUID then stays fixed once it is committed.
			if (deviceId == null) {
				deviceId = UUID.randomUUID().toString();
				U.v("{ device_id(java UUID) } : " + deviceId);
			} else {
				U.v("{ device_id } : " + deviceId);
			}
			prefEditor.putString(C.PREF_DEVICE_ID, deviceId);
			prefEditor.commit();
		}else{
			deviceId = prefDeviceId;
			U.v("{ device_id } : " + deviceId);
		}
	}

	public void createAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(
						getResources().getString(R.string.text_confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		alertDialog = builder.create();
	}

	public void showDialogMessage(int messageId) {
		// The dialog is built once and reused. Each call only replaces its message.
		if (alertDialog == null) {
			createAlertDialog();
		}
		alertDialog.setMessage(getString(messageId));
		alertDialog.show();
	}

	public String getRequestUrl(String url) {
		return getRequestUrl(url, null);
	}

	/**
	 * For example, url "list" and uri "?p=1" give C.URL_FEED + "list?p=1". A null uri adds
	 * nothing.
	 */
	public String getRequestUrl(String url, String uri) {
		StringBuilder sb = new StringBuilder();
		sb.append(C.URL_FEED);
		sb.append(url);
		if (uri != null)
			sb.append(uri);

		U.v(sb.toString());
		return sb.toString();
	}

	/**
	 * 显示提示
	 * 
	 * @param messageId
	 *            提示信息资源的id
	 * 
	 *            must be called in UI thread
	 */
	protected final void showProgressToast(int messageId) {
		// Each call replaces the toast field, so hideProgressToast can cancel only the latest
		// toast.
		toast = new Toast(this);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.w_transient_notification, null);
		toast.setView(layout);
		toast.setText(getString(messageId));
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 取消提示
	 */
	protected final void hideProgressToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The reverse slide animation is applied after the back navigation closes this screen.
		this.overridePendingTransition(R.anim.slide_reverse_left,
				R.anim.slide_reverse_right);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cancelling on pause keeps a short message from lingering over the next screen.
		if (msgToast != null) {
			msgToast.cancel();
			msgToast = null;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	};

	/**
	 * super.onSuccess runs first, then the body goes to parseResponseBody. Subclasses change the
	 * handling by overriding that method.
	 */
	protected HttpResponseHandler resHandler = new HttpResponseHandler(this, false) {
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);

			parseResponseBody(response);
		}
	};

	protected void parseResponseBody(String response) {
		isAlreadyLoaded = true;
	}

	protected boolean isNotConnected = false;

	public void requestList(final String url) {
		requestList(url, null);
	}

	public void requestList(final String url, final String uri) {
		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one. A delay of 0 runs the GET on that looper's next pass rather than inline.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				HttpHelper.get(getRequestUrl(url, uri), resHandler);
			}
		}, 0);
	}

	protected void showMsgToast(String strMsg) {
		/** Creates a toast from the base context **/
		msgToast = Toast.makeText(getBaseContext(),
				strMsg, Toast.LENGTH_SHORT);
		/*
		 * Here you set the toast position to be located right in the
		 * center of the screen.
		 */
		msgToast.setGravity(Gravity.CENTER, 0, 0);
		/** Finally, display the toast **/
		msgToast.show();
	}
}
