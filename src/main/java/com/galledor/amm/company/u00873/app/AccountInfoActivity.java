/*
 * Shows the customer-area screen. After loading its layout and opening the shared preferences, it
 * styles the top navigator fragment. Then, unless a fragment already sits in the container, it
 * adds the logged-in fragment when the stored login flag is true and the logged-out one otherwise.
 * The logged-in branch copies the stored login id into the intent extras before handing them to
 * the fragment as arguments. As the terms dialog's listener, it marks the agree button as checked.
 */
package com.galledor.amm.company.u00873.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.galledor.amm.company.u00873.AmmApplication;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.fragments.AccountLoginFragment;
import com.galledor.amm.company.u00873.fragments.AccountLogoutFragment;
import com.galledor.amm.company.u00873.fragments.TermsAgreeDialog;
import com.galledor.amm.company.u00873.fragments.TopNavigatorFragment;
import com.galledor.amm.company.u00873.util.C;
import com.galledor.amm.company.u00873.util.U;

/**
 * 客戶專區-登入
 * 
 * 
 */
public class AccountInfoActivity extends FragmentActivity implements TermsAgreeDialog.TermAgreeListener{

	private AmmApplication application;

	private TopNavigatorFragment topFragment;

	/**
	 * Opened in onCreate before initView runs, since initView reads the login flag and the login
	 * id from it.
	 */
	public SharedPreferences preferences;
	public SharedPreferences.Editor prefEditor;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_account_info);
		application = (AmmApplication) getApplicationContext();
		preferences = getSharedPreferences(C.PREF, Activity.MODE_PRIVATE);
		prefEditor = preferences.edit();
		initView();

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_reverse_left, R.anim.slide_reverse_right);
	}

	private void initView() {

		setTopNavigationBar(getString(R.string.text_account_info));

		// A recreated activity has its fragment back from the saved state.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
			return;
		}

		// A missing flag reads as false, so with nothing stored the logged-out fragment is shown.
		if (preferences.getBoolean(Constant.is_login_success.toString(), false)) {
			// 客戶專區-登入後
			AccountLoginFragment logonFragment = new AccountLoginFragment();
			// The id defaults to an empty string when none is stored; putting it on the intent
			// makes it part of the extras passed as arguments below.
			getIntent().putExtra(Constant.login_id.toString(), preferences.getString(Constant.login_id.toString(), ""));
			logonFragment.setArguments(getIntent().getExtras());
			// onBackPressed finishes the activity directly, so the back key never pops this back
			// stack entry.
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, logonFragment)
					.addToBackStack(null).commit();
		} else {
			AccountLogoutFragment logoffFragment = new AccountLogoutFragment();
			logoffFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, logoffFragment)
					.addToBackStack(null).commit();
		}
	}

	// 頂部導覽列
	private void setTopNavigationBar(String navTitle) {
		topFragment = (TopNavigatorFragment) getSupportFragmentManager().findFragmentById(R.id.topNavigator);
		topFragment.getView().setBackgroundResource(application.nineDrawables[7]);

		topFragment.setLeftDrawable(U.getDrawable(FileName.sub_navbar_button_back_normal));
		topFragment.setRight02Drawable(U.getDrawable(FileName.sub_navbar_button_home_normal));
		topFragment.setTxtTitle(navTitle);
	}

	public void setGender(String gender) {
		U.v(gender);
	}

	@Override
	public void onTermsAgree() {
		// The lookup searches the activity's whole view hierarchy, fragments included; the tag "1"
		// set next to the checked image records the agreement on the button itself.
		Button  agree = (Button) findViewById(R.id.btnTermAgree);
		agree.setBackgroundResource(R.drawable.login_checkbox_check);
		agree.setTag("1");		
	}
	
}
