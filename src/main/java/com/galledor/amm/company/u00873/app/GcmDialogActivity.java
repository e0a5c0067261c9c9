/*
 * Shows a pushed message in a plain alert dialog. While it opens, the activity keeps the screen
 * on, takes a CPU wake lock and plays the default notification sound. The text comes from the
 * "message" extra. Both the close button and cancelling the dialog release the wake lock and
 * finish the activity, so either way out matches the acquire in onCreate.
 */
package com.galledor.amm.company.u00873.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.util.PushWakeLock;

public class GcmDialogActivity extends Activity {
	
	String message;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before any content is set on the
		// window, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        
        // The launching intent must carry extras, since getExtras is used without a check. If the
        // "message" key is absent, the dialog shows no body text.
        String msg = extras.getString( "message" );
		
		PushWakeLock.acquireCpuWakeLock(this);
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
		r.play();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setPositiveButton("닫기", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The wake lock acquired in onCreate is released by this close button, or below
				// when the dialog is cancelled.
				PushWakeLock.releaseCpuLock();
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				PushWakeLock.releaseCpuLock();
				finish();
			}
		});
		builder.setMessage(msg);
		builder.show();
	}
}
