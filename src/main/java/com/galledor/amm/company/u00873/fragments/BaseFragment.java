/*
 * Base fragment that subclasses extend for shared setup and helpers. onCreate passes the resources
 * to U, opens the private preferences file named by C.PREF with an editor, and casts the
 * application context to AmmApplication, so subclasses can use these fields only after calling
 * super.onCreate.
 */
package com.galledor.amm.company.u00873.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

import com.galledor.amm.company.u00873.AmmApplication;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.enm.HandlerConst;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.U;

public class BaseFragment extends Fragment {

	protected AmmApplication application;
	protected SharedPreferences preferences;
	protected SharedPreferences.Editor prefEditor;
	protected Toast toast;
	/**
	 * Indexed by msg.what, so senders must encode an enum constant as its ordinal.
	 */
	protected HandlerConst[] handlerConst = HandlerConst.values();

	@SuppressLint("HandlerLeak")
	public Handler toggleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (handlerConst[msg.what]) {
			case normal:
				// A normal message must carry an Object[] with the drawable target at index 0 and
				// a FileName at index 1, or the cast fails.
				Object[] obj = (Object[]) msg.obj;
				U.setDrawable(obj[0], (FileName) obj[1]);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		U.setResource(getResources());
		preferences = getActivity().getSharedPreferences(C.PREF, Context.MODE_PRIVATE);
		prefEditor = preferences.edit();
		application = (AmmApplication) getActivity().getApplicationContext();
	}

	protected final void showProgressToast(int resId) {
		// Builds a new toast on each call and overwrites the field without cancelling the earlier
		// one.
		toast = new Toast(getActivity());
		toast.setView(getActivity().getLayoutInflater().inflate(R.layout.w_transient_notification, null));
		// Toast.setText on a custom view needs the inflated layout to contain a TextView with id
		// android.R.id.message.
		toast.setText(getString(resId));
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

}
