/*
 * Lets the user request a forgotten password by entering an email address. Tapping the send button
 * checks that the email field is not blank, builds a feed URL from the device id and a fixed code,
 * and starts a background task that posts the email as login_id. The task parses the JSON reply,
 * and its error code picks the dialog to show. On code "00", confirming the dialog posts a message
 * to the fragment's handler, which replaces this screen with the login fragment.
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

/**
 * パスワード検索画面
 * 
 */
public class FindPasswdFragment extends BaseFragment implements View.OnClickListener {
	
	// controlls
	private Button btnSend;
	private EditText email;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.f_find_passwd, container, false);
    	
        // The form is one ninth of the screen height, e.g. 1920 px gives 213 px.
        U.setLinearLayoutParams(view.findViewById(R.id.formLayout), ViewGroup.LayoutParams.MATCH_PARENT, application.scrHeight / 9);
        // The send button is given the navigation bar's height, so it matches the app's other
        // bars.
        U.setLinearLayoutParams(view.findViewById(R.id.btnSend), ViewGroup.LayoutParams.MATCH_PARENT, application.navHeight);
        
        email = (EditText) view.findViewById(R.id.email);
       
        btnSend = (Button) view.findViewById(R.id.btnSend);
        // Clicks are routed to this fragment's onClick, which switches on the view id.
        btnSend.setOnClickListener(this);
        return view;
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
    
    /**
	 * 入力オーケーか判定
	 * @param View field TextView or EditText
	 * @return
	 */
	private boolean isFieldFilled(Object  field) {
		// True when the field holds non-blank text. Objects that are not text views always count
		// as filled.
		boolean ret = false;
		if (field instanceof EditText) {
			ret = !StringUtils.isBlank(((EditText) field).getText().toString());
		} else if (field instanceof TextView) {
			ret = !StringUtils.isBlank(((TextView) field).getText().toString());
		} else {
			ret = true;
		}
		return ret;
	}
		
	/**
	 * Alert Message with OK button.
	 * @param String msg
	 * @param View v
	 */
	private void alertDialog(final View v, String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setMessage(msg);
		alert.setCancelable(false);
		alert.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// A view is passed when the message is about an input field, so confirming moves
				// focus back to that field; a null view is used for server replies that are not
				// tied to any field.
				if (v != null) v.requestFocus();
				else dialog.dismiss();
			}
		});
		alert.show();
	}
	

	private boolean checkCompatibility() {
		boolean ret = true;
		
		// Only the email is checked, and whitespace-only text counts as blank, so such input shows
		// the email hint and sends no request.
		if (!this.isFieldFilled(email)) {
			ret = false;
			this.alertDialog(email, getString(R.string.hint_email));
		}
		
		return ret;
	}
	
	 // handle msg sent from handler
     @SuppressLint("HandlerLeak")
     public Handler handler = new Handler() {
     	public void handleMessage(Message msg) {
            // msg.what carries an enum ordinal, as sent by the success dialog, and is mapped back
            // through handlerConst to pick the action.
            switch (handlerConst[msg.what]) {
            	case replace_to_login :
            		LoginFragment fragment = new LoginFragment();
                    // The activity's intent extras are handed on to LoginFragment as its
                    // arguments.
                    Bundle bundle = getActivity().getIntent().getExtras();
                    fragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
            		break;
            }
     	}
     };
     
 	// handle button clicks
	public void onClick(View v) {
		switch(v.getId()) {
		
			// find password
			case R.id.btnSend:
				
				if (this.checkCompatibility()) {
					// send find password request
					StringBuilder url = new StringBuilder(C.URL_FEED);
					// The query text is appended straight after C.URL_FEED, giving for example
					// URL_FEED + "uuid=abc&code=64" for device id abc.
					url.append("uuid=").append(application.getDeviceId_2());
					url.append("&code=").append(64);
					// The email itself is not placed in the URL; the task reads it from the field
					// and sends it in the POST body.
					new FindPasswdTask().execute(url.toString()); 
				}
			break;
			
			default:
		}
	}
	
    /**
     * パスワード検索ＡＰＩを送信
     * 
     */
    private class FindPasswdTask extends AsyncTask<String, Void, String> {
    	
    	ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			// The progress dialog is shown on the UI thread before the request starts and is
			// dismissed on both the null and the parsed-response paths of onPostExecute.
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_loading));
		}
		
		@Override
        protected String doInBackground(String... args) {
			String url = args[0];
			
			HttpClient httpclient = new DefaultHttpClient();
			
			try {
		        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        // The field text is read here on the background thread, at send time rather than
		        // at click time.
		        nameValuePairs.add(new BasicNameValuePair("login_id", email.getText().toString()));

				return HttpPostSender.sendPost(url, nameValuePairs);
			} catch(Exception e){
				// Any exception is logged and turned into a null result, which onPostExecute
				// reports as a network error.
				U.e(e);
				return null;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}
		
        @Override
        protected void onPostExecute(String result) {
        	AmmResponse ammResponse = JsonHelper.parseJsonObject(result, AmmResponse.class);
    		// No response (a failed request) is told as a network error.
    		if (ammResponse == null) {
    			progressDialog.dismiss();
    			alertDialog(null, getString(R.string.err_network_error));
    			return;
    		}
    		AmmError ammError = ammResponse.response.error;
    		progressDialog.dismiss();
    		// The server's result code is logged before it is acted on.
    		U.v(ammError.code);
    		
    		// "00" means the request succeeded; the listed failure codes each map to their own
    		// message string.
    		if ("00".equals(ammError.code)) {
    			// notify success
    			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    			alert.setMessage(getString(R.string.msg_find_passwd));
    			alert.setCancelable(false);
    			alert.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog,int id) {
    					dialog.dismiss();
    					// The screen switch goes through the handler, so it happens only after the
    					// user confirms the success message.
    					handler.sendEmptyMessage(HandlerConst.replace_to_login.ordinal());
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
    			// A code not matched by any branch closes the progress dialog without showing any
    			// message.
    			alertDialog(null, getString(R.string.msg_09));
    		}
        }
	    
    }
}
