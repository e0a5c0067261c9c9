/*
 * Hosts the login flow. It places a LoginFragment in the fragment container, passing this
 * activity's intent extras as its arguments, and styles the top bar. The login_target_place extra
 * decides back behaviour. With "M" the bar gets no back icon, and leaving needs two back presses
 * within 1500 ms, tracked by isFinish and reset by a delayed handler message. Every back press
 * that reaches onBackPressed plays the reverse slide. The terms-agree callback marks the agree
 * button as checked and tags it "1".
 */
package com.galledor.amm.company.u00873.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Toast;

import com.galledor.amm.company.u00873.AmmApplication;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.enm.HandlerConst;
import com.galledor.amm.company.u00873.fragments.LoginFragment;
import com.galledor.amm.company.u00873.fragments.TermsAgreeDialog;
import com.galledor.amm.company.u00873.fragments.TopNavigatorFragment;
import com.galledor.amm.company.u00873.util.U;

public class MemberActivity extends FragmentActivity implements TermsAgreeDialog.TermAgreeListener {
	
	private TopNavigatorFragment topFragment;
	private String targetActivity;
	private AmmApplication application;
	/**
	 * handleMessage maps msg.what back to a HandlerConst through this array by ordinal, so what
	 * must be a valid ordinal.
	 */
	private HandlerConst[] handlerConst = HandlerConst.values();
	private boolean isFinish = false;
	private Toast finishToast = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_membership);
		
		application = (AmmApplication) getApplicationContext();
		
		initView();
	}

	private void initView() {
		
		setTopNavigationBar(getString(R.string.app_name));
		LoginFragment loginFragment = new LoginFragment();
		loginFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().
		add(R.id.fragment_container, loginFragment).commit();
	}

	/**top navigation 설정
	 * @param navTitle
	 */
	private void setTopNavigationBar(String navTitle) {
		// targetActivity is set here, and onKeyDown depends on it. A missing key leaves it null,
		// which is treated like any value other than "M".
		targetActivity = getIntent().getExtras().getString(Constant.login_target_place.toString());
		topFragment = 
				(TopNavigatorFragment) getSupportFragmentManager()
				.findFragmentById(R.id.topNavigator);
		topFragment.getView().
			setBackgroundResource(application.nineDrawables[7]);
		if (!"M".equals(targetActivity)) {
			topFragment.setLeftDrawable(U.getDrawable(FileName.sub_navbar_button_back_normal));
		}
		topFragment.setTxtTitle(navTitle);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_reverse_left, R.anim.slide_reverse_right);
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override 
        public void handleMessage(Message msg) { 
			// The back message posted 1500 ms after a first press clears isFinish, so the next
			// press starts the two-press check over.
			switch (handlerConst[msg.what]) {
			case back:
				isFinish = false;
				break;
			default:
				break;
			}
		}
	};	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if ((keyCode == KeyEvent.KEYCODE_BACK)) { 
			if ("M".equals(targetActivity)) {
				// The first press shows the toast, arms isFinish and returns false without calling
				// super, so the activity stays. For example, presses at 0 and 800 ms leave;
				// presses at 0 and 2000 ms only show the toast again.
				if (!isFinish) {
					finishToast = Toast.makeText(this, getString(R.string.msg_onkey_down_finish), Toast.LENGTH_SHORT);
					finishToast.setGravity(Gravity.BOTTOM, 0, 0);
					finishToast.show();
					isFinish = true;
					handler.sendEmptyMessageDelayed(HandlerConst.back.ordinal(), 1500);
	            	return false;
				} else {
					// On the second press within the window, this clears
					// MainActivity.isFromSubActivity when application.isMainLIve is set and
					// cancels the toast. It then falls through to super.onKeyDown, which performs
					// the back action.
					if (application.isMainLIve)
						MainActivity.isFromSubActivity = false;
					if (finishToast != null)
						finishToast.cancel();
				}
			}
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onTermsAgree() {
		// btnTermAgree is looked up in the activity's layout, so it must be in the current view
		// hierarchy when the dialog calls back. The "1" tag is the mark of agreement.
		Button agree = (Button) findViewById(R.id.btnTermAgree);
		agree.setBackgroundResource(R.drawable.login_checkbox_check);
		agree.setTag("1");
		
	}
}
