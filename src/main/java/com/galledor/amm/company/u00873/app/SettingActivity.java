/*
 * Shows a settings screen where the user can toggle push notifications, open an email or dialer
 * intent from the app configuration, or go to account info. On creation it draws the top bar,
 * reads the stored push preference into isPushOn and the button drawable, loads the AmmConfig from
 * the application's config map, and sends a code 11 request through the inherited requestList.
 * Each tap on the push button flips isPushOn, saves YES or NO under C.PREF_GCM and copies it into
 * currentPushOnOff. It then starts HttpClientTask, which posts that value with the device id and
 * registration token and decrypts the reply on a background thread.
 */
package com.galledor.amm.company.u00873.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.galledor.amm.company.library.util.SimpleCrypto;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.bean.AmmConfig;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.fragments.TopNavigatorFragment;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.U;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SettingActivity extends BaseActivity {
	/**
	 * Message codes that HttpClientTask sends to handler before and after its request.
	 */
	public static final int IDX_SHOW = 0;
	public static final int IDX_HIDE = 1;

	private TopNavigatorFragment topFragment;
	private Button btnPushOnOff;
	private String gcmOnOffPref;
	/**
	 * Mirrors the stored preference and the button drawable, and decides which way the next tap
	 * switches, so all three must change together.
	 */
	private boolean isPushOn = false;
	private HashMap<String, Object> configMap;
	private AmmConfig ammConfig;
	/**
	 * Sent as the "receive" form field; it is set on the UI thread just before HttpClientTask
	 * starts and is then read in doInBackground.
	 */
	private String currentPushOnOff = C.YES;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IDX_SHOW:
				break;
			case IDX_HIDE:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_setting);
		setTopNavigationBar();
		initView();
		this.getRequestSettingConfig();
	}

	private void initView() {
		setTopNavigationBar();

		// A missing preference falls back to C.YES, so push shows as on until the user turns it
		// off.
		gcmOnOffPref = preferences.getString(C.PREF_GCM, C.YES);
		btnPushOnOff = (Button) this.findViewById(R.id.btnPushOnOff);
		if (C.YES.equals(gcmOnOffPref)) {
			isPushOn = true;
			btnPushOnOff.setBackgroundResource(R.drawable.set_push_on);
		} else {
			isPushOn = false;
			btnPushOnOff.setBackgroundResource(R.drawable.set_push_off);
		}

		configMap = application.getConfigMap();
		// The email and call buttons read fields of ammConfig, so they need a "config" entry in
		// this map.
		this.ammConfig = (AmmConfig) configMap.get("config");
	}

	private void setTopNavigationBar() {
		topFragment = (TopNavigatorFragment) getSupportFragmentManager().findFragmentById(R.id.topNavigator);

		topFragment.getView().setBackgroundResource((application.nineDrawables[7]));
		topFragment.setLeftDrawable(U.getDrawable(FileName.sub_navbar_button_back_normal));
		topFragment.setTxtTitle(getResources().getString(R.string.title_setting));
		topFragment.setPlace("setting");
	}

	private void getRequestSettingConfig() {
		StringBuilder url = new StringBuilder();
		// Produces "uuid=<deviceId>&code=11&os=Android" and passes it to the inherited
		// requestList; any reply goes to parseResponseBody.
		url.append("uuid=").append(deviceId).append("&code=11").append("&os=Android");
		this.requestList(url.toString(), null);
	}

	@Override
	protected void parseResponseBody(String response) {
	}

	/**
	 * Handles clicks on the setting screen buttons.
	 * 
	 * @param v
	 */
	public void onClickHandler(View v) {
		switch (v.getId()) {
		case R.id.btnEmail:
			// ACTION_SENDTO with a mailto URI targets email apps, addressed to the email in the
			// loaded config.
			Uri uri = Uri.parse("mailto:" + ammConfig.galledor.email);
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(it);
			break;
		case R.id.btnCall:
			// ACTION_DIAL only fills the number into the dialer, so no call permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + ammConfig.galledor.tel));
			this.startActivity(intent);
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
			break;
		case R.id.btnPushOnOff:
			StringBuilder url = new StringBuilder();
			// The query carries only code 19; the new push state travels in the POST body built by
			// HttpClientTask.
			url.append("uuid=").append(this.deviceId).append("&code=19").append("&os=Android");

			// The button, flag, stored preference and currentPushOnOff are all updated before the
			// request is sent, so the screen keeps the new choice even when the request fails;
			// commit() writes synchronously.
			if (!isPushOn) {
				btnPushOnOff.setBackgroundResource(R.drawable.set_push_on);
				isPushOn = true;

				prefEditor.putString(C.PREF_GCM, C.YES);
				prefEditor.commit();

				currentPushOnOff = C.YES;

			} else {
				btnPushOnOff.setBackgroundResource(R.drawable.set_push_off);
				isPushOn = false;

				prefEditor.putString(C.PREF_GCM, C.NO);
				prefEditor.commit();

				currentPushOnOff = C.NO;
			}
			new HttpClientTask().execute(url.toString());
			break;
		case R.id.btnAccountInfo:
			Intent accoutIntent = new Intent(this, AccountInfoActivity.class);
			// Tells AccountInfoActivity the target place "A" under the Constant.login_target_place
			// key.
			accoutIntent.putExtra(Constant.login_target_place.toString(), "A");

			this.startActivity(accoutIntent);
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
			break;
		}
	}

	private class HttpClientTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			handler.sendEmptyMessage(IDX_SHOW);
			// The inherited getRequestUrl turns the query string into the full URL used for the
			// POST.
			String url = getRequestUrl(params[0]);

			HttpClient httpclient = new DefaultHttpClient();

			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The form's uuid comes from application.getDeviceId_2(), while the query string
				// uses the activity's deviceId.
				nameValuePairs.add(new BasicNameValuePair("uuid", application.getDeviceId_2()));
				nameValuePairs.add(new BasicNameValuePair("token", application.getRegId()));
				nameValuePairs.add(new BasicNameValuePair("os", "Android"));
				nameValuePairs.add(new BasicNameValuePair("receive", currentPushOnOff));

				HttpParams httpParameters = httpclient.getParams();
				// Connect and read timeouts are both 5000 ms; a timeout raises an exception that
				// is caught below, so the task returns null.
				int timeoutConnection = 5000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 5000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				HttpPost httppost = new HttpPost(url);
				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				httppost.setEntity(entityRequest);
				HttpResponse responsePOST = httpclient.execute(httppost);
				HttpEntity entityResponse = responsePOST.getEntity();
				InputStream is = entityResponse.getContent();

				// Reads the body as ISO-8859-1 and appends "\n" after each line, so a non-empty
				// body always ends with a newline before decryption.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}

				is.close();

				// The collected text is decrypted with SimpleCrypto.decryptPBE and a fixed key
				// string, and the plaintext becomes the task result.
				return SimpleCrypto.decryptPBE("PBE_KEY_PLACEHOLDER", sb.toString());
			} catch (Exception e) {
				U.e(e);
			} finally {
				// Runs after success and after failure alike, releasing the client's connections.
				httpclient.getConnectionManager().shutdown();
			}
			// Reached only after an exception, so onPostExecute then receives null.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread; parseResponseBody receives the decrypted text or null.
			parseResponseBody(result);
			handler.sendEmptyMessage(IDX_HIDE);
		}
	}

}
