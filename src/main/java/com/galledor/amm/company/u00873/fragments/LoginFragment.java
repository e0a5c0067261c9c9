/*
 * Shows a login form, checks that both fields are filled, then posts the email and password from a
 * background AsyncTask and reads the JSON reply. The arguments read in onAttach give a target code
 * such as "M", "BD" or "CD". On reply code "00" the login id, name and success flag are stored
 * through prefEditor, and the HandlerConst ordinal for that target is sent to the handler, which
 * opens the target activity and finishes the host. The sign-up and find-password buttons also go
 * through the handler, which swaps fragments in R.id.fragment_container, and the other reply codes
 * are shown as dialogs.
 */
package com.galledor.amm.company.u00873.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galledor.amm.company.library.net.JsonHelper;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.app.AccountInfoActivity;
import com.galledor.amm.company.u00873.app.BbsDetailActivity;
import com.galledor.amm.company.u00873.app.ChatActivity;
import com.galledor.amm.company.u00873.app.ContentDetailActivity;
import com.galledor.amm.company.u00873.app.MainActivity;
import com.galledor.amm.company.u00873.app.QnaListActivity;
import com.galledor.amm.company.u00873.bean.AmmArticle;
import com.galledor.amm.company.u00873.bean.AmmContentObj;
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

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private Button btnSingUp, btnLogin, btnAppworldInfo, btnFindPasswd;
    private EditText email, passwd;
    /**
     * Target code taken from the arguments in onAttach. It stays null when there are no arguments,
     * and after a successful login null or any unknown code falls through to go_main.
     */
    private String targetActivity;
    /**
     * Filled only in onAttach when the target code is "CD"; the go_content_detail case reads it,
     * so that case relies on the same code having been set.
     */
    private AmmContentObj ammContentObj;
    /**
     * Filled only in onAttach when the target code is "BD"; the go_bbs_detail case reads it when
     * building the intent.
     */
    private AmmArticle ammArticle;

    /**
     * Every navigation from this fragment goes through this handler: onClick and onPostExecute
     * send a HandlerConst ordinal with sendEmptyMessage, and the work runs when the looper
     * delivers the message.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what holds the ordinal that was sent, and it is looked up in handlerConst to
            // pick the case. An ordinal with no case here does nothing.
            switch (handlerConst[msg.what]) {
                case go_main:
                    U.v(application.productType);
                    // C.SUB_BACK is set to "N" only on the main route, before MainActivity starts.
                    C.SUB_BACK = "N";
                    Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                    // Passes the "config.ptype.prefix" extra of the host activity's intent on to
                    // MainActivity.
                    mainIntent.putExtra("config.ptype.prefix", getActivity().getIntent().getStringExtra("config.ptype.prefix"));
                    startActivity(mainIntent);
                    getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    // Each go_ case finishes the host activity after starting the target, so
                    // pressing back from the target does not come back to the login screen.
                    getActivity().finish();
                    break;
                case go_qna:
                    Intent qnaIntent = new Intent(getActivity(), QnaListActivity.class);
                    startActivity(qnaIntent);
                    getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    getActivity().finish();
                    break;
                case go_chat:
                    Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                    startActivity(chatIntent);
                    getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    getActivity().finish();
                    break;
                case go_account_info:
                    Intent accountIntent = new Intent(getActivity(), AccountInfoActivity.class);
                    // AccountInfoActivity gets "A" under the same login_target_place key that this
                    // fragment reads its own target from.
                    accountIntent.putExtra(Constant.login_target_place.toString(), "A");
                    startActivity(accountIntent);
                    getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    getActivity().finish();
                    break;
                case go_bbs_detail:
                    Intent bbsIntent = new Intent(getActivity(), BbsDetailActivity.class);
                    // These extras use the same keys that onAttach read for "BD", so the article
                    // details pass through login unchanged.
                    bbsIntent.putExtra("bbs.idx", ammArticle.idx);
                    bbsIntent.putExtra("bbs.title", ammArticle.title);
                    bbsIntent.putExtra("bbs.regdate", ammArticle.regdate);
                    bbsIntent.putExtra("board.idx", ammArticle.boardIdx);
                    bbsIntent.putExtra("board.title", ammArticle.boardTitle);
                    startActivity(bbsIntent);
                    getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    getActivity().finish();
                    break;
                case go_content_detail:
                    Intent cdIntent = new Intent(getActivity(), ContentDetailActivity.class);
                    // Mirrors the "CD" keys read in onAttach; content.list.idx is -1 when the
                    // argument was missing.
                    cdIntent.putExtra("content.idx", ammContentObj.idx);
                    cdIntent.putExtra("content.title", ammContentObj.title);
                    cdIntent.putExtra("board.title", ammContentObj.boardTitle);
                    cdIntent.putExtra("board.idx", ammContentObj.boardIdx);
                    cdIntent.putExtra("content.list.idx", ammContentObj.contentListIdx);
                    startActivity(cdIntent);
                    getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                    getActivity().finish();
                    break;
                case replace_to_login:
                    LoginFragment loginFragment = new LoginFragment();
                    // Each replacement fragment gets the host intent's extras as its arguments, so
                    // the target code and its details carry over to the next screen.
                    loginFragment.setArguments(getActivity().getIntent().getExtras());
                    getActivity().getSupportFragmentManager()
                            .beginTransaction() // begin fragment transaction
                            .replace(R.id.fragment_container, loginFragment)
                            .addToBackStack(null) // enable default back behavior
                            .commit();
                    break;
                case replace_to_signup:
                    SignUpFragment signUpFragment = new SignUpFragment();
                    signUpFragment.setArguments(getActivity().getIntent().getExtras());
                    getActivity().getSupportFragmentManager()
                            .beginTransaction() // begin fragment transaction
                            .replace(R.id.fragment_container, signUpFragment)
                            .addToBackStack(null) // enable default back behavior
                            .commit();
                    break;
                case replace_to_findpasswd:
                    FindPasswdFragment findPasswd = new FindPasswdFragment();
                    findPasswd.setArguments(getActivity().getIntent().getExtras());
                    getActivity().getSupportFragmentManager()
                            .beginTransaction() // begin fragment transaction
                            .replace(R.id.fragment_container, findPasswd)
                            .addToBackStack(null) // enable default back behavior
                            .commit();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_login, container, false);
        // The form area is one fifth of application.scrHeight; a 1920-pixel screen, for example,
        // gives a 384-pixel form. The bottom area takes application.navHeight.
        U.setLinearLayoutParams(v.findViewById(R.id.formLayout), LinearLayout.LayoutParams.MATCH_PARENT, application.scrHeight / 5);
        U.setLinearLayoutParams(v.findViewById(R.id.bottmLayout), LinearLayout.LayoutParams.MATCH_PARENT, application.navHeight);

        email = (EditText) v.findViewById(R.id.email);
        passwd = (EditText) v.findViewById(R.id.passwd);
        btnSingUp = (Button) v.findViewById(R.id.btnSignUp);
        btnFindPasswd = (Button) v.findViewById(R.id.btnFindPasswd);
        btnAppworldInfo = (Button) v.findViewById(R.id.btnAppworldInfo);
        btnLogin = (Button) v.findViewById(R.id.btnLogin);
        // All four buttons share onClick, which tells them apart by view id.
        btnLogin.setOnClickListener(this);
        btnSingUp.setOnClickListener(this);
        btnFindPasswd.setOnClickListener(this);
        btnAppworldInfo.setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are read at attach time, before onCreateView, so targetActivity and the detail
        // objects are ready before any click can start a login.
        Bundle extras = getArguments();
        if (extras != null) {
            targetActivity = extras.getString(Constant.login_target_place.toString());
            U.v(this.getClass().getName() + "\t[" + targetActivity + "]");

            // Only "BD" and "CD" need extra data kept; the other codes choose a route with the
            // code alone.
            if ("BD".equals(targetActivity)) {
                ammArticle = new AmmArticle();
                ammArticle.idx = extras.getString("bbs.idx");
                ammArticle.title = extras.getString("bbs.title");
                ammArticle.regdate = extras.getString("bbs.regdate");
                ammArticle.boardIdx = extras.getString("board.idx");
                ammArticle.boardTitle = extras.getString("board.title");
            } else if ("CD".equals(targetActivity)) {
                ammContentObj = new AmmContentObj();

                ammContentObj.idx = extras.getString("content.idx");
                ammContentObj.title = extras.getString("content.title");
                ammContentObj.boardIdx = extras.getString("board.idx");
                ammContentObj.boardTitle = extras.getString("board.title");
                // getInt falls back to -1 when the key is absent.
                ammContentObj.contentListIdx = extras.getInt("content.list.idx", -1);
            }
        }
    }


    /**
     * Returns false when the field is blank, including whitespace only, and true otherwise.
     * Objects that are not TextViews always give true.
     */
    private boolean isFieldFilled(Object o) {
        boolean flag = true;
        if (o instanceof EditText) {
            if (StringUtils.isBlank(((EditText) o).getText().toString())) {
                flag = false;
            }
        } else if (o instanceof TextView) {
            if (StringUtils.isBlank(((TextView) o).getText().toString())) {
                flag = false;
            }
        }
        return flag;
    }

    private void alertDialog(final View v, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(msg);
        // The dialog cannot be cancelled, so the user has to press the confirm button to close it.
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // When a field is given, focus moves to it so the user can fix it. The dialog
                // closes on the button press in either case.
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
        boolean flag = false;
        // Email is checked before password, so at most one dialog shows: with both fields blank,
        // only the email hint appears.
        if (!isFieldFilled(email)) {
            alertDialog(email, getString(R.string.hint_email));
        } else if (!isFieldFilled(passwd)) {
            alertDialog(passwd, getString(R.string.hint_passwd));
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignUp:
                // Sign-up and find-password do not switch fragments here; they queue a message for
                // the handler's replace cases.
                handler.sendEmptyMessage(HandlerConst.replace_to_signup.ordinal());
                break;
            case R.id.btnLogin:
                if (checkCompatibility()) {
                    // Only the device id and a fixed code go in the URL query; the email and
                    // password are sent in the POST body by LoginTask.
                    String url = C.URL_FEED + "uuid=" + application.getDeviceId_2() + "&code=63";
                    U.v(url);
                    U.v(application.getRegId());
                    // A new task is created on each click, since an AsyncTask instance can be
                    // executed only once.
                    new LoginTask().execute(url);
                }

                break;
            case R.id.btnAppworldInfo:
                // Opens the link stored in Constant.appworld_info_url in whatever app handles
                // ACTION_VIEW.
                Uri uri = Uri.parse(Constant.appworld_info_url.toString());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;
            case R.id.btnFindPasswd:
                handler.sendEmptyMessage(HandlerConst.replace_to_findpasswd.ordinal());
                break;
        }
    }

    private class LoginTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the loading dialog is up while the
            // request is in flight.
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.msg_loading));
        }

        @Override
        protected String doInBackground(String... urls) {
            String rst = null;
            String url = urls[0];
            HttpClient httpclient = new DefaultHttpClient();
            try {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("login_id", email.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("login_pw", passwd.getText().toString()));

                // The field values go in under login_id and login_pw. Any exception is logged
                // through U.e and leaves rst null.
                rst = HttpPostSender.sendPost(url, nameValuePairs);
            } catch (Exception e) {
                U.e(e);
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            // The result is the raw reply text, or null on failure; onPostExecute parses it on the
            // UI thread.
            return rst;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed first, so it closes on every path below, the
            // network-error return included.
            progressDialog.dismiss();
            AmmResponse ammResponse = JsonHelper.parseJsonObject(result, AmmResponse.class);
            // No response (a failed request) is told as a network error.
            if (ammResponse == null) {
                alertDialog(null, getString(R.string.err_network_error));
                return;
            }
            AmmError ammError = ammResponse.response.error;
            AmmResponse.Response.Data.AmmUser user = ammResponse.response.data.user;

            // "00" is the only code that saves the login and navigates; each listed error code
            // shows its own message string, and any other code, such as "06", shows nothing.
            if ("00".equals(ammError.code)) {
                int what;
                if ("M".equals(targetActivity)) {
                    what = HandlerConst.go_main.ordinal();
                } else if ("Q".equals(targetActivity)) {
                    what = HandlerConst.go_qna.ordinal();
                } else if ("C".equals(targetActivity)) {
                    what = HandlerConst.go_chat.ordinal();
                } else if ("A".equals(targetActivity)) {
                    what = HandlerConst.go_account_info.ordinal();
                } else if ("BD".equals(targetActivity)) {
                    what = HandlerConst.go_bbs_detail.ordinal();
                } else if ("CD".equals(targetActivity)) {
                    what = HandlerConst.go_content_detail.ordinal();
                } else {
                    what = HandlerConst.go_main.ordinal();
                }

                // The stored login_id is the email as typed, the name comes from the reply's user
                // object, and is_login_success is set to true.
                prefEditor.putString(Constant.login_id.toString(), email.getText().toString());
                prefEditor.putString(Constant.login_name.toString(), user.name);
                prefEditor.putBoolean(Constant.is_login_success.toString(), true);
                prefEditor.commit();
                // Preferences are committed before the navigation message is queued, so the next
                // screen sees the saved login.
                handler.sendEmptyMessage(what);
            } else if ("01".equals(ammError.code)) {
                // Error codes 01 to 05, 07 and 09 each show a dialog with the message of the same
                // number, with no field to focus.
                alertDialog(null, getString(R.string.msg_01));
            } else if ("02".equals(ammError.code)) {
                alertDialog(null, getString(R.string.msg_02));
            } else if ("03".equals(ammError.code)) {
                alertDialog(null, getString(R.string.msg_03));
            } else if ("04".equals(ammError.code)) {
                alertDialog(null, getString(R.string.msg_04));
            } else if ("05".equals(ammError.code)) {
                alertDialog(null, getString(R.string.msg_05));
            } else if ("07".equals(ammError.code)) {
                alertDialog(null, getString(R.string.msg_07));
            } else if ("09".equals(ammError.code)) {
                alertDialog(null, getString(R.string.msg_09));
            }
        }
    }
}
