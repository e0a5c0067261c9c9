/*
 * Lets a signed-in user change their password. The email field is prefilled with the saved login
 * id. When Send is tapped, the form must pass three checks: all four fields are filled, the new
 * password matches its confirmation, and it differs from the old one. The login id, old password
 * and new password are then posted, with device identifiers, on an AsyncTask. The reply's error
 * code picks a dialog; on "00" the handler clears the saved login and swaps in LoginFragment.
 */
package com.galledor.amm.company.u00873.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galledor.amm.company.library.net.JsonHelper;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.bean.AmmError;
import com.galledor.amm.company.u00873.bean.AmmResponse;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.enm.HandlerConst;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.HttpPostSender;
import com.galledor.amm.company.u00873.util.U;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ChangePasswdFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Bound in onCreateView and read both by the checks in onClick and by the background task when
	 * it builds the request body.
	 */
	private EditText email, beforePasswd, afterPasswd, afterPasswdConfrim;
	private Button btnSend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.f_change_passwd, container, false);
		// The form takes a third of the screen height and the button takes the navigation bar
		// height, both read from application.
		U.setLinearLayoutParams(view.findViewById(R.id.formLayout),
				ViewGroup.LayoutParams.MATCH_PARENT, application.scrHeight / 3);
		U.setLinearLayoutParams(view.findViewById(R.id.btnSend),
				ViewGroup.LayoutParams.MATCH_PARENT, application.navHeight);

		email = (EditText) view.findViewById(R.id.email);
		beforePasswd = (EditText) view.findViewById(R.id.beforePasswd);
		afterPasswd = (EditText) view.findViewById(R.id.afterPasswd);
		afterPasswdConfrim = (EditText) view
				.findViewById(R.id.afterPasswdConfrim);
		btnSend = (Button) view.findViewById(R.id.btnSend);

		btnSend.setOnClickListener(this);

		// Prefills the saved login id, or an empty string when none is stored.
		email.setText(preferences.getString(Constant.login_id.toString(), ""));

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Arguments must already be set when the fragment attaches, since getArguments() is
		// dereferenced directly.
		U.v(getArguments().getString(
				Constant.login_target_place.toString()));
	}

	/**
	 * msg.what carries a HandlerConst ordinal, as sent from onPostExecute, and indexing
	 * handlerConst turns it back into the constant.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (handlerConst[msg.what]) {
			case replace_to_login:
				// Clears the stored identity and login flag; commit() writes synchronously, before
				// the fragment swap below.
				prefEditor.putString(Constant.login_id.toString(), "");
				prefEditor.putString(Constant.login_name.toString(), "");
				prefEditor.putBoolean(Constant.is_login_success.toString(),
						false);
				prefEditor.commit();
				
				LoginFragment loginFragment = new LoginFragment();
				// LoginFragment receives the extras the activity was started with, and
				// addToBackStack lets Back return here.
				Bundle args = getActivity().getIntent().getExtras();
				loginFragment.setArguments(args);
				getActivity().getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.fragment_container, loginFragment)
						.addToBackStack(null).commit();
				break;
			default:
				break;
			}
		};
	};

	// Returns true when the field holds non-blank text (or is not a text view).
	private boolean isFieldFilled(Object obj) {
		// For example, "   " is blank under StringUtils.isBlank, so the method returns false; a
		// view that is not a TextView returns true.
		boolean isFilled = true;
		if (obj instanceof EditText) {
			if (StringUtils.isBlank(((EditText) obj).getText().toString()))
				isFilled = false;
		} else if (obj instanceof TextView) {
			if (StringUtils.isBlank(((TextView) obj).getText().toString()))
				isFilled = false;
		}

		return isFilled;
	}

	private void alertDialog(final View v, String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setMessage(msg);
		alert.setCancelable(false);
		alert.setPositiveButton(getString(R.string.btn_confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// With a field given, confirming moves focus to that field so the user can
						// correct it; with null the dialog only closes.
						if (v != null) {
							v.requestFocus();
						} else {
							dialog.dismiss();
						}
					}
				});
		alert.show();
	}

	private boolean checkCompatibility() {
		boolean checkCompatibility = false;

		// Fields are checked in screen order and only the first empty one is reported; the method
		// returns true only when all four are filled.
		if (!isFieldFilled(email)) {
			alertDialog(email, getString(R.string.hint_email));
		} else if (!isFieldFilled(beforePasswd)) {
			alertDialog(beforePasswd, getString(R.string.hint_before_passwd));
		} else if (!isFieldFilled(afterPasswd)) {
			alertDialog(afterPasswd, getString(R.string.hint_after_passwd));
		} else if (!isFieldFilled(afterPasswdConfrim)) {
			alertDialog(afterPasswdConfrim,
					getString(R.string.hint_after_passwd_confirm));
		} else {
			checkCompatibility = true;
		}
		return checkCompatibility;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSend:

			if (checkCompatibility()) {
				if (!afterPasswd.getText().toString()
						.equals(afterPasswdConfrim.getText().toString())) {
					alertDialog(afterPasswdConfrim,
							getString(R.string.msg_not_matched_passwd));
					// Only the confirmation is cleared, so the user retypes it while the other
					// fields keep their text.
					afterPasswdConfrim.setText("");
				} else if (beforePasswd.getText().toString()
						.equals(afterPasswdConfrim.getText().toString())) {
					alertDialog(afterPasswdConfrim,
							getString(R.string.msg_not_changed_passwd));
					afterPasswdConfrim.setText("");
				} else {
					// The device id goes into the query string along with the fixed code 61, and
					// is also sent again as the uuid form field.
					String url = new StringBuilder(C.URL_FEED).append("uuid=")
							.append(application.getDeviceId_2())
							.append("&code=61").toString();
					new ChangePasswdTask().execute(url);
				}
			}
			break;
		default:
			break;
		}
	}

	private class ChangePasswdTask extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog;

		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.msg_loading));
		};

		/**
		 * Returns the raw reply body, or null when sending throws; the client is shut down in
		 * either case.
		 */
		protected String doInBackground(String... args) {

			String url = args[0];
			String result = null;

			HttpClient httpclient = new DefaultHttpClient();
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("uuid", application
						.getDeviceId_2()));
				nameValuePairs.add(new BasicNameValuePair("token", application
						.getRegId()));
				nameValuePairs.add(new BasicNameValuePair("login_id", email
						.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("login_pw",
						beforePasswd.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("login_pw_re",
						afterPasswd.getText().toString()));
				result = HttpPostSender.sendPost(url, nameValuePairs);
			} catch (Exception e) {
				U.e(e);
				return null;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			AmmResponse ammResponse = JsonHelper.parseJsonObject(result,
					AmmResponse.class);
			// No response (a failed request) is told as a network error.
			if (ammResponse == null) {
				progressDialog.dismiss();
				alertDialog(null, getString(R.string.err_network_error));
				return;
			}

			// Assumes every parsed reply carries response.error; the progress dialog is closed
			// before any result dialog opens.
			AmmError ammError = ammResponse.response.error;
			progressDialog.dismiss();

			U.v(ammError.code);

			// Only "00" leads to the login screen, and only once the user confirms this dialog.
			// Codes 01 to 05 and 09 each show their own message string, while any other code shows
			// nothing further.
			if ("00".equals(ammError.code)) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						getActivity());
				alert.setMessage(getString(R.string.msg_changed_passwd));
				alert.setCancelable(false);
				alert.setPositiveButton(getString(R.string.btn_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								handler.sendEmptyMessage(HandlerConst.replace_to_login
										.ordinal());
							}
						});
				alert.show();
			} else if ("01".equals(ammError.code)) {
				alertDialog(null, getString(R.string.msg_01));
			} else if ("02".equals(ammError.code)) {
				alertDialog(null, getString(R.string.msg_02));
			} else if ("03".equals(ammError.code)) {
				alertDialog(null, getString(R.string.msg_03));
			} else if ("04".equals(ammError.code)) {
				alertDialog(null, getString(R.string.msg_04));
			} else if ("05".equals(ammError.code)) {
				alertDialog(null, getString(R.string.msg_05));
			} else if ("09".equals(ammError.code)) {
				alertDialog(null, getString(R.string.msg_09));
			}
		}
	}
}
