/*
 * Runs the sign-up form: it collects email, nickname, phone, password, gender and terms agreement,
 * then posts them to the server in a background task. When the fragment is created it reads the
 * device's GPS position and, when one is available, turns it into a street address that is sent
 * with the form. Clicks flow through onClick: the gender button opens a radio dialog whose choice
 * is stored in strGender and isChecked, and the terms controls open TermsAgreeDialog or toggle an
 * agree tag. Submitting validates every field and matches the passwords before starting
 * SignUpTask. A success reply posts a message to the handler, which swaps in LoginFragment.
 */
package com.galledor.amm.company.u00873.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galledor.amm.company.library.net.JsonHelper;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.bean.AmmError;
import com.galledor.amm.company.u00873.bean.AmmResponse;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.enm.HandlerConst;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.GPSProvider;
import com.galledor.amm.company.u00873.util.HttpPostSender;
import com.galledor.amm.company.u00873.util.U;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SignUpFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    private EditText    email;          // 이메일
    private EditText    nickName;       // 닉네임
    private EditText    phone;          // 전화번호
    private EditText    passwd;         // 암호
    private EditText    passwdConfirm;  // 암호확인
    private Button      btnGender;      // 성별
    private Button      btnAppworldInfo;
    private Button      btnSignUpOk;
    private Button      btnTerms;       // 이용약관
    private TextView    txtTermsMore;   // 더보기
    private TextView    txtTermsAgree;  // 약관동의
    private Button      btnTermAgree;   // 약관 동의 체크

    /**
     * Becomes true once a gender has been picked or confirmed in the dialog; submit is refused
     * until it is set.
     */
    private boolean     isChecked = false;  // 성별이 체크인 경우
    /**
     * Gender code sent to the server, "M" or "F"; it starts as "M" and also decides which radio
     * button the dialog preselects.
     */
    String              strGender = "M";
    private LocationManager locationManager;
    private GPSProvider provider;
    /**
     * -1000 in latitude or longitude marks a missing fix, and then no address lookup is made.
     */
    private double latitude;
    private double longitude;
    /**
     * Stays null when there is no fix, yet it is still posted as the "address" field.
     */
    private String address;

    /**
     * Read from the fragment arguments and only logged when the login screen is opened.
     */
    private String  targetActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.f_sign_up, container, false);

        // The terms row and the submit button are both given the application's navigation height
        // as their height.
        U.setLinearLayoutParams(view.findViewById(R.id.termsLayout),
                ViewGroup.LayoutParams.FILL_PARENT, application.navHeight);

        U.setLinearLayoutParams(view.findViewById(R.id.btnSignUpOk),
                ViewGroup.LayoutParams.FILL_PARENT, application.navHeight);

        email           = (EditText)view.findViewById(R.id.email);
        nickName        = (EditText)view.findViewById(R.id.nickName);
        phone           = (EditText)view.findViewById(R.id.phone);

        btnGender       = (Button)view.findViewById(R.id.btnGender);

        passwd          = (EditText)view.findViewById(R.id.passwd);
        passwdConfirm   = (EditText)view.findViewById(R.id.passwdConfirm);
        btnAppworldInfo = (Button)view.findViewById(R.id.btnAppworldInfo);
        btnSignUpOk     = (Button)view.findViewById(R.id.btnSignUpOk);
        btnTerms        = (Button)view.findViewById(R.id.btnTerms);
        btnTermAgree    = (Button)view.findViewById(R.id.btnTermAgree);
        txtTermsMore    = (TextView) view.findViewById(R.id.txtTermsMore);
        txtTermsAgree   = (TextView) view.findViewById(R.id.txtTermsAgree);

        txtTermsMore.setOnClickListener(this);
        btnAppworldInfo.setOnClickListener(this);
        txtTermsAgree.setOnClickListener(this);
        btnTerms.setOnClickListener(this);
        btnTermAgree.setOnClickListener(this);
        btnSignUpOk.setOnClickListener(this);
        btnGender.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        Bundle bundle = this.getArguments();

        if (bundle != null) {
            // The arguments bundle is optional; without it targetActivity stays null.
            targetActivity = bundle.getString(Constant.login_target_place.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The coordinates are read once here, so the address reflects the position when the
        // fragment was created, not when the form is sent.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        provider = new GPSProvider(locationManager);

        if (provider != null) {
            latitude = provider.getLatitude();
            longitude = provider.getLongitude();
        } else {
            latitude = -1000d;
            longitude = -1000d;
        }

        // Only a real fix is geocoded: if either coordinate is -1000, address stays null.
        if (latitude != -1000d && longitude != -1000d) {
            address = getCurrentAddress(getActivity(), latitude, longitude);
        }
    }

    /**
     * Returns true when the field holds non-blank text. A view that is neither
     * an EditText nor a TextView always counts as filled.
     */
    private boolean isFieldFilled(Object obj)
    {
        boolean filled = false;

        if (obj instanceof EditText) {
            if (! StringUtils.isBlank(((EditText)obj).getText().toString())) {
                filled = true;
            }
        } else if (obj instanceof TextView) {
            if (! StringUtils.isBlank(((TextView)obj).getText().toString())) {
                filled = true;
            }
        } else {
            filled = true;
        }

        return filled;
    }

    private void alertDialog(final View v, String msg)
    {
        // Non-cancelable, so the only way out is the confirm button, which moves focus to the
        // given view when one is passed.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(msg);
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (v != null) {
                   v.requestFocus();
                }
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Checks the fields in screen order and stops at the first failure, showing that field's hint
     * and focusing it; returns true only when every check passes. Password equality is checked
     * afterwards in onClick.
     */
    private boolean checkCompatibility()
    {
        boolean valid =  false;

        if (! isFieldFilled(email)) {
            alertDialog(email, getString(R.string.hint_email));
            return valid;
        }

        if (! isFieldFilled(nickName)) {
            alertDialog(nickName, getString(R.string.hint_nickname));
            return valid;
        }

        if (! isFieldFilled(phone)) {
            alertDialog(phone, getString(R.string.hint_contact));
            return valid;
        }

        if (! isFieldFilled(passwd)) {
            alertDialog(passwd, getString(R.string.hint_passwd));
            return valid;
        }

        if (! isFieldFilled(passwdConfirm)) {
            alertDialog(passwdConfirm, getString(R.string.hint_passwd_confirm));
            return valid;
        }

        if (! isChecked) {
            // There is no gender text field to focus, so the password confirmation field takes the
            // focus instead.
            alertDialog(passwdConfirm, getString(R.string.hint_gender));
            return valid;
        }

        // A tag of "0" means the terms box is unticked; any other tag value lets the form through.
        if ("0".equals(btnTermAgree.getTag())) {
            alertDialog(null, getString(R.string.msg_chk_terms_agree));
            return valid;
        }

        valid = true;
        return valid;
    }

    /**
     * Opens the gender picker with the current strGender preselected; each radio change goes to
     * onCheckedChanged.
     */
    public void showDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.f_choice_gender, null);
        dialogBuilder.setView(dialogView);

        RadioGroup group = (RadioGroup)dialogView.findViewById(R.id.group);
        group.setOnCheckedChangeListener(this);

        RadioButton male    = (RadioButton)dialogView.findViewById(R.id.male);
        RadioButton female  = (RadioButton)dialogView.findViewById(R.id.female);

        if ("M".equals(strGender)) {
            male.setChecked(true);
        } else {
            female.setChecked(true);
        }

        dialogBuilder.setMessage(getString(R.string.hint_gender))
                .setPositiveButton("ok", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){
                        // Confirming without any radio change still counts as a choice and stores
                        // the default "M".
                        if (! isChecked) {
                            setGender("M");
                            isChecked = true;
                        }
                        dialog.dismiss();
                    }
                });
        dialogBuilder.show();
    }

    /**
     * Asks the platform Geocoder for up to five matches and keeps only the first address line of
     * the first match. An empty result or an IOException gives an empty string.
     */
    private String getCurrentAddress(Context context, double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses;

        String addressLine = "";

        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 5);

            StringBuilder sb = new StringBuilder();

            if (addresses != null && addresses.size() > 0) {
                sb.append(addresses.get(0).getAddressLine(0));
                addressLine = sb.toString();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return addressLine;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Any id other than the two radio buttons leaves the gender unchanged, but isChecked is
        // still set below.
        switch (checkedId)
        {
            case R.id.male:
                setGender("M");
                break;
            case R.id.female:
                setGender("F");
                break;
            default :
                break;
        }

        isChecked = true;
    }

    /**
     * Keeps the stored code and the button label in step; every code other than "M" is shown as
     * female.
     */
    private void setGender(String gender) {
        strGender = gender;
        btnGender.setText("M".equals(gender) ? getString(R.string.text_gender_male)
                : getString(R.string.text_gender_female));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btnAppworldInfo :
            Uri uri = Uri.parse(Constant.appworld_info_url.toString());
            Intent it  = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
            break;

        case R.id.btnGender :
            // Setting the input type to TYPE_NULL means the forced soft input request below opens
            // no text keyboard for this button.
            btnGender.setInputType(InputType.TYPE_NULL);
            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(btnGender, InputMethodManager.SHOW_FORCED);
            showDialog();
            break;

        case R.id.btnTerms :
        case R.id.txtTermsMore :
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            TermsAgreeDialog termsAgreeDialog = new TermsAgreeDialog();
            termsAgreeDialog.show(fragmentManager, "terms_agree_dialog");
            break;

        case R.id.btnTermAgree :
        case R.id.txtTermsAgree :
            String tag = (String) btnTermAgree.getTag();

            // Toggles between "0" and "1" and swaps the checkbox image to match. A tag other than
            // "0" turns into "0", so the first tap on a button with no tag unticks it.
            if ("0".equals(tag)) {
                btnTermAgree.setTag("1");
                btnTermAgree.setBackgroundResource(R.drawable.login_checkbox_check);
            } else {
                btnTermAgree.setTag("0");
                btnTermAgree.setBackgroundResource(R.drawable.login_checkbox_normal);
            }
            break;

        case R.id.btnSignUpOk :
            if (! checkCompatibility()) {
                return; /** do nothing */
            }

            // The confirmation field is cleared on a mismatch so the user must type it again.
            if (! passwd.getText().toString().equals(passwdConfirm.getText().toString())) {
                alertDialog(passwdConfirm, getString(R.string.msg_not_matched_passwd));
                passwdConfirm.setText("");
                return;
            }

            // The device id travels both in the query string and as a form field; for a device id
            // of abc the URL is C.URL_FEED followed by uuid=abc&code=60.
            String url =  new StringBuilder().append(C.URL_FEED)
                    .append("uuid=").append(application.getDeviceId_2())
                    .append("&code=")
                    .append(60).toString();

            new SignUpTask().execute(url);
            break;
        }
    }

    /** handler */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        // Runs on the main thread, so the fragment swap happens there even when the message is
        // sent from a callback.
        @Override
        public void handleMessage(Message msg) {
            switch (handlerConst[msg.what])
            {
            case replace_to_login:
                // 로그인 화면으로 이동
                U.v(targetActivity);
                LoginFragment loginFragment = new LoginFragment();
                // The activity's own intent extras, not this fragment's arguments, are handed to
                // the login screen.
                Bundle bundle = getActivity().getIntent().getExtras();
                loginFragment.setArguments(bundle);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, loginFragment)
                        .commit();

                break;
             default :
                 break;
            }
        }
    };

    /**
     * Shows a progress dialog, posts the form on a worker thread, then turns the server's error
     * code into a message on the main thread.
     */
    private class SignUpTask extends AsyncTask<String, Void, String>
    {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_loading));
        }

        @Override
        protected String doInBackground(String... args)
        {
            // Field values are read from the views at the time the worker runs, not when submit
            // was tapped.
            String url  = args[0];

            HttpClient httpclient = new DefaultHttpClient();
            try
            {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("uuid", application.getDeviceId_2()));
                nameValuePairs.add(new BasicNameValuePair("token", application.getRegId()));
                nameValuePairs.add(new BasicNameValuePair("login_id", email.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("login_pw", passwd.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("name", nickName.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("phone", phone.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("gender", strGender));
                nameValuePairs.add(new BasicNameValuePair("address", address));

                return HttpPostSender.sendPost(url, nameValuePairs);
            }
            catch (Exception e) {
                U.e(e);
                return null;
            }
            finally {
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
            // "00" means success; "01" to "05" and "09" each have their own message, and any other
            // code closes the progress dialog with no message.
            AmmError ammError = ammResponse.response.error;

            progressDialog.dismiss();

            if("00".equals(ammError.code)) {
                alertDialog(null, getString(R.string.msg_sign_up_00));
                // The success message is shown first, then the handler is asked to replace this
                // screen with the login screen.
                handler.sendEmptyMessage(HandlerConst.replace_to_login.ordinal());
                return;
            }

            if("01".equals(ammError.code)) {
                alertDialog(null, getString(R.string.msg_01));
                return;
            }

            if("02".equals(ammError.code)) {
                alertDialog(null, getString(R.string.msg_02));
                return;
            }

            if("03".equals(ammError.code)) {
                alertDialog(null, getString(R.string.msg_03));
                return;
            }

            if("04".equals(ammError.code)) {
                alertDialog(null, getString(R.string.msg_04));
                return;
            }

            if("05".equals(ammError.code)) {
                alertDialog(null, getString(R.string.msg_05));
                return;
            }

            if("09".equals(ammError.code)) {
                alertDialog(null, getString(R.string.msg_09));
                return;
            }
        }
    }
}
