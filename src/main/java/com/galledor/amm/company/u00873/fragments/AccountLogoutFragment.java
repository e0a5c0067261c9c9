/*
 * Shows the screen for a user who is not logged in, with sign-up and login buttons that swap this
 * fragment out of R.id.fragment_container. Each click posts an empty message whose what is a
 * HandlerConst ordinal, and the handler maps it back to the enum through the inherited
 * handlerConst array. Both target fragments receive the host activity's intent extras as their
 * arguments.
 */
package com.galledor.amm.company.u00873.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.enm.HandlerConst;
import com.galledor.amm.company.u00873.util.U;

/**未登录*/
public class AccountLogoutFragment extends BaseFragment implements View.OnClickListener {

	private Button btnSignUp;
	private Button btnLogin;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what must be a valid HandlerConst ordinal; any value outside the array range
			// throws before the switch runs.
			switch (handlerConst[msg.what]) {

			case replace_to_login:
				LoginFragment loginFragment = new LoginFragment();
				loginFragment.setArguments(getActivity().getIntent().getExtras());
				// There is no addToBackStack here, unlike sign-up, so pressing back from the login
				// screen does not return to this fragment.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, loginFragment).commit();
				break;

			case replace_to_signup:
				SignUpFragment signUpFragment = new SignUpFragment();
				signUpFragment.setArguments(getActivity().getIntent().getExtras());
				// Added to the back stack, so back pops sign-up and restores this fragment.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, signUpFragment).addToBackStack(null).commit();
				break;

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_account_logout, container, false);

		btnSignUp = (Button) view.findViewById(R.id.btnSignUp);
		btnLogin = (Button) view.findViewById(R.id.btnLogin);

		btnSignUp.setOnClickListener(this);
		btnLogin.setOnClickListener(this);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fragment arguments must be set before attach, because getArguments() is dereferenced
		// directly here.
		U.v(getArguments().getString(Constant.login_target_place.toString()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnSignUp:
			// The work goes through the handler rather than running inline, so the transaction
			// runs on that handler's looper thread.
			handler.sendEmptyMessage(HandlerConst.replace_to_signup.ordinal());
			break;

		case R.id.btnLogin:
			handler.sendEmptyMessage(HandlerConst.replace_to_login.ordinal());
			break;

		}
	}
}
