/*
 * Shows the personal information terms in a dialog and tells the host activity when the user
 * agrees. The text is loaded from a remote URL on a worker thread and placed in the view when it
 * arrives, so the dialog first opens empty. The dialog is sized from the screen: at 1080 by 1920
 * the root layout becomes 864 by 1152. The host activity must implement TermAgreeListener, because
 * onAttach casts it, and a host that doesn't fails there with a ClassCastException.
 */
package com.galledor.amm.company.u00873.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galledor.amm.company.u00873.AmmApplication;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.util.U;

public class TermsAgreeDialog extends DialogFragment implements View.OnClickListener
{
    private AmmApplication mApplication;
    private TextView mTxtAgreeTitle;
    private TextView mTxtInfo;
    private Button mBtnAgree;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAgreeListener = (TermAgreeListener) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.f_terms_agree, container);
        mApplication = (AmmApplication) getActivity().getApplicationContext();
        mTxtInfo = (TextView) view.findViewById(R.id.txtInfo);
        mBtnAgree = (Button) view.findViewById(R.id.btnAgree);
        mBtnAgree.setOnClickListener(this);

        new PersonalInfoAsnyTask().execute(Constant.remote_personal_info_text_url.toString());

        LinearLayout rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
        U.setLinearLayoutParams(rootLayout,
                (int)(mApplication.scrWidth * 0.8),
                (int)(mApplication.scrHeight * 0.6));

        this.getDialog().setTitle(getString(R.string.text_term_agree_title)) ;

        return view;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener is called, so the host's callback runs with
        // the dialog already gone.
        switch (v.getId()) {
            case R.id.btnAgree :
                this.getDialog().dismiss();
                mAgreeListener.onTermsAgree();
                break;

        }
    }

    /**
     * Fetches the text at the given URL on a worker thread and shows whatever it returns in the
     * info view.
     */
    public class PersonalInfoAsnyTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return U.getRemoteText(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            mTxtInfo.setText(result);
        }
    }

    /**
     * Callback to the host activity, called once each time the agree button is pressed.
     */
    public interface TermAgreeListener {
        void onTermsAgree();
    }

    private TermAgreeListener mAgreeListener;

}
