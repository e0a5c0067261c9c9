/*
 * Shows the personal-information consent text in a box sized to 80% of screen width and 60% of
 * height, with a checkbox and agree and close buttons. The text is loaded from a remote URL on a
 * background task. The checkbox keeps isAgreed current. Agree while checked stores 1 under the
 * consent preference and moves on to QnaRegistActivity; agree while unchecked only shows a
 * reminder dialog. Close stores 0 and finishes, and the back key finishes without writing the
 * preference.
 */
package com.galledor.amm.company.u00873.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.util.U;

/* Personal Information Agree page */
public class PersionalAgreeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	
	CheckBox chkAgree;
	TextView txtAgree;
	TextView txtInfo;
	boolean isAgreed = false;
	String agree = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_personal_info_agree);
		
		txtAgree = (TextView)findViewById(R.id.txtAgree);
		txtInfo = (TextView)findViewById(R.id.txtInfo);
		
		new PersonalInfoAsnyTask().execute(Constant.remote_personal_info_text_url.toString());
		
		chkAgree = (CheckBox) findViewById(R.id.chkAgree);
		chkAgree.setOnCheckedChangeListener(this);
		
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
		// On a 1080 by 1920 screen the root layout becomes 864 by 1152; the int casts drop any
		// fraction.
		U.setFrameLayoutParams(rootLayout, (int)(application.scrWidth * 0.8), (int)(application.scrHeight * 0.6));
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Clicks are dispatched by view id; ids other than btnAgree and btnClose are ignored.
	 */
	public void onClickHandler(View view) {
		
		switch (view.getId()) {
		case R.id.btnAgree:
			if (isAgreed) {
				// commit writes synchronously, so the stored flag is saved before
				// QnaRegistActivity starts.
				prefEditor.putInt(Constant.pref_personal_info_agree.toString(), 1);
				prefEditor.commit();
				
				Intent intent = new Intent();
				intent.setClass(this, QnaRegistActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
				// Finishing removes this screen, so backing out of QnaRegistActivity does not
				// return here.
				finish();
			} else {
				showDialog();
			}
			break;
		case R.id.btnClose:
			prefEditor.putInt(Constant.pref_personal_info_agree.toString(), 0);
			prefEditor.commit();
			finish();
			break;
		}
	}
	
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.msg_choose_to_accept));
		builder.setIcon(R.drawable.ic_launcher);
		builder.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			isAgreed = true;
		} else {
			isAgreed = false;
		}
	}
	
	/**
	 * async task for personal information
	 *
	 */
	public class PersonalInfoAsnyTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; onPostExecute then puts the returned text into txtInfo on
			// the UI thread.
			return U.getRemoteText(params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			txtInfo.setText(result);
		}
	}
}
