/*
 * Hosts a ChatFragment beneath a top navigation bar and passes the intent's extras on as the
 * fragment's arguments. It extends FragmentActivity directly, so none of BaseFragmentActivity's
 * setup or helpers apply here.
 */
package com.galledor.amm.company.u00873.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galledor.amm.company.u00873.AmmApplication;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.fragments.ChatFragment;
import com.galledor.amm.company.u00873.fragments.TopNavigatorFragment;
import com.galledor.amm.company.u00873.util.U;

public class ChatActivity extends FragmentActivity {
	private AmmApplication application;
	private TopNavigatorFragment topFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_chat);
		application = (AmmApplication)getApplicationContext();
		initView();
	}
	private void initView(){
		setTopNavigationBar(getString(R.string.title_chat));

		ChatFragment chatFragment = new ChatFragment();
		chatFragment.setArguments(getIntent().getExtras());
		// The fragment is added on every onCreate, including when the activity is recreated after
		// a configuration change.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, chatFragment).commit();
	}
	private void setTopNavigationBar(String navTitle){
		topFragment = (TopNavigatorFragment) getSupportFragmentManager().findFragmentById(R.id.topNavigator);
		topFragment.getView().setBackgroundResource(application.nineDrawables[7]);
		topFragment.setLeftDrawable(U.getDrawable(FileName.sub_navbar_button_back_normal));
		topFragment.setTxtTitle(navTitle);
	}

	public void onClickHandler(View v) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same reverse slide as BaseFragmentActivity, so going back looks the same from
		// this screen.
		overridePendingTransition(R.anim.slide_reverse_left, R.anim.slide_reverse_right);
	}
}
