/*
 * Handles GCM push messages and registration callbacks. onMessage checks the push preference in
 * shared preferences, which counts as on when unset, and starts a thread that takes a CPU wake
 * lock. It then passes the text through showMessage to the handler. The handler posts a system
 * notification when C.context is null and otherwise opens GcmDialogActivity with the text.
 * onRegistered chooses a device id (the telephony id, else a saved or new random UUID), sends it
 * with the registration id to the app's server, and records both on AmmApplication.
 */
package com.galledor.amm.company.u00873;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.galledor.amm.company.u00873.app.GcmDialogActivity;
import com.galledor.amm.company.u00873.app.LoadingActivity;
import com.galledor.amm.company.u00873.gcm.GCM3rdPartyRequest;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.PushWakeLock;
import com.galledor.amm.company.u00873.util.U;

import java.util.UUID;

/**
 * GCM메시지 처리를 위한 서비스 및 디바이스등록정보일부를 전송한다. GCMBaseIntentService를 상속받는다.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Text of the latest push, written by onMessage and read by showMessage when it builds the
	 * Message.
	 */
	private String message;
	private AmmApplication ammApplication;
	
	/**
	 * GCM메시지 수신시 처리를 위한 핸들러
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Built without a Looper argument while the service is constructed, so it runs on the main
		// thread, which lets it start an activity and show a Toast. A null C.context selects a
		// notification plus a Toast; otherwise the dialog activity opens.
		@Override
		public void handleMessage(Message msg) {
			// The text travels in the Message, taken when showMessage was called, so a later push cannot replace it.
			String message = (String) msg.obj;
			Bundle bn = new Bundle();
			bn.putString("message", message);
			
			try {
				if (C.context == null) {
					Intent intent = new Intent(getApplicationContext(),
							LoadingActivity.class);
					// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent for every
					// notification and updates it if it already exists.
					PendingIntent contentIntent = PendingIntent.getActivity(
							getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
							getApplicationContext())
							.setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle(getString(R.string.app_name))
							.setContentIntent(contentIntent).setAutoCancel(true)
							.setContentText(message);
					Uri soundUri = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					mBuilder.setSound(soundUri);
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

					// Casting the time to int keeps its low 32 bits, so pushes at different
					// milliseconds get different ids and each notification stays instead of
					// replacing the last.
					mNotificationManager.notify((int) System
							.currentTimeMillis(), mBuilder.getNotification());

					Toast.makeText(getApplicationContext(), message,
							Toast.LENGTH_LONG).show();
				} else {
					Intent i = new Intent(getApplicationContext(),
							GcmDialogActivity.class);
					i.putExtras(bn);
					// NEW_TASK is needed because the activity is started from a service context
					// rather than from an activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			} catch (Exception e) {
				// Any failure ends handling of this message; nothing is retried.
				U.e(e);
				return;
			}
		}
	};

	@Override
	protected void onError(Context context, String errorId) {

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onMessage(Context ctx, Intent data) {
		// Only the GCM receive action is handled and other intents are ignored. The push
		// preference defaults to C.YES, so pushes are shown until the stored value is changed.
		if (data.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			SharedPreferences pref = getSharedPreferences(C.PREF,
					Context.MODE_PRIVATE);
			String pushYesNO = pref.getString(C.PREF_GCM, C.YES);
			message = data.getExtras().getString("msg");
			if (C.YES.equals(pushYesNO)) {

				// The wake lock is taken on its own thread, and showMessage does not wait for it.
				Thread thPush = new Thread(new Runnable() {
					@Override
					public void run() {
						PushWakeLock.acquireCpuWakeLock(getApplicationContext());
					}
				});
				thPush.start();

				showMessage();
			}
		}
	}

	/**
	 * 메시지 수신이후 처리를 위해 구현한 메시지 사용 위 handleMessage(Message message) 호출을 유도함
	 */
	public void showMessage() {
		// The text is captured into the Message here, on the calling thread, before the sending
		// thread starts.
		final Message msg = handler.obtainMessage(0, message);
		Thread thd = new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendMessage(msg);
			}
		});
		thd.start();
	}

	/**
	 * 디바이스 등록 정보를 전송한다.
	 */
	@Override
	protected void onRegistered(Context ctx, String regId) {

		ammApplication = (AmmApplication) getApplicationContext();

		String deviceId = null;
		TelephonyManager telephoneMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A null telephony id falls back to the saved id, or else to a new random UUID that is
		// saved with commit, so later registrations send the same value. When the telephony id is
		// present, the saved one is not read.
		deviceId = telephoneMgr.getDeviceId();

		SharedPreferences pref = getSharedPreferences(C.PREF,
				Context.MODE_PRIVATE);
		String prefDeviceId = pref.getString(C.PREF_DEVICE_ID, null);
		String pushYesNO = pref.getString(C.PREF_GCM, C.YES);

		if (deviceId == null) {
			if (prefDeviceId == null) {
				UUID u = UUID.randomUUID();
				deviceId = u.toString();

				SharedPreferences.Editor ed = pref.edit();
				ed.putString(C.PREF_DEVICE_ID, deviceId);
				ed.commit();

			} else {
				deviceId = prefDeviceId;
			}
		}
		
		
		if (C.YES.equals(pushYesNO)) {
			GCM3rdPartyRequest request = new GCM3rdPartyRequest();
			StringBuilder param = new StringBuilder();
			// For a device id of abc this builds uuid=abc&code=19&os=Android.
			param.append("uuid=").append(deviceId).append("&code=").append(19)
					.append("&os=Android");

			request.send(param.toString(), deviceId, regId);
			request.start();

			// The ids are stored on the application before the wait, so they are kept whatever the
			// request's outcome. Nothing is sent or stored when pushes are off.
			ammApplication.setRegId(regId);
			ammApplication.setDeviceId(deviceId);
			
			try {
				// join makes this callback wait until the request thread ends; an interrupt stops
				// the wait and is only printed.
				request.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			
			
		}
	}

	@Override
	protected void onUnregistered(Context context, String regId) {

	}

}
