package com.galledor.amm.company.u00873.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.app.MainActivity;
import com.galledor.amm.company.u00873.app.PersionalAgreeActivity;
import com.galledor.amm.company.u00873.app.QnaRegistActivity;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.enm.HandlerConst;
import com.galledor.amm.company.u00873.util.U;

/**
 * Top bar of every screen. The setters only store their values (they may come before the view
 * exists, in any order); what a click does is decided by the place when the click happens.
 */
public class TopNavigatorFragment extends BaseFragment implements View.OnClickListener {
	private ImageButton btnLeft;
	private ImageButton btnRight01;
	private ImageButton btnRight02;
	private TextView txtNavTitle;

	private Drawable leftDrawable;
	private Drawable right01Drawable;
	private Drawable right02Drawable;
	private String title;
	private Handler handler;
	private String place;
	private boolean isFromMain = false;
	private boolean isEditing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_top_navigator, container, false);
		btnLeft = (ImageButton) view.findViewById(R.id.btnLeft);
		btnRight01 = (ImageButton) view.findViewById(R.id.btnRight01);
		btnRight02 = (ImageButton) view.findViewById(R.id.btnRight02);
		txtNavTitle = (TextView) view.findViewById(R.id.txtNavTitle);
		btnLeft.setOnClickListener(this);
		btnRight01.setOnClickListener(this);
		btnRight02.setOnClickListener(this);
		show(btnLeft, leftDrawable);
		show(btnRight01, right01Drawable);
		show(btnRight02, right02Drawable);
		txtNavTitle.setText(title);
		return view;
	}

	public void setLeftDrawable(Drawable d) {
		leftDrawable = d;
		show(btnLeft, d);
	}

	public void setRight01Drawable(Drawable d) {
		right01Drawable = d;
		show(btnRight01, d);
	}

	/**
	 * The host sets the edit icon again when it rebuilds its list, so the edit toggle starts over.
	 */
	public void setRight02Drawable(Drawable d) {
		right02Drawable = d;
		isEditing = false;
		show(btnRight02, d);
	}

	public void setTxtTitle(String title) {
		this.title = title;
		if (txtNavTitle != null) {
			txtNavTitle.setText(title);
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public void setFromMain(boolean isFromMain) {
		this.isFromMain = isFromMain;
	}

	private void show(ImageButton btn, Drawable d) {
		if (btn != null) {
			btn.setImageDrawable(d);
			btn.setVisibility(d == null ? View.INVISIBLE : View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		boolean isMain = "main".equals(place);
		if (v == btnLeft) {
			if (isMain) {
				press(v, FileName.main_navbar_button_setting_normal, FileName.main_navbar_button_setting_press);
				send(HandlerConst.menu_setting);
			} else {
				press(v, FileName.sub_navbar_button_back_normal, FileName.sub_navbar_button_back_press);
				leaveSubScreen();
				getActivity().onBackPressed();
			}
		} else if (v == btnRight01) {
			// Only the Q&A list shows this button: write a question, after the consent screen once.
			press(v, FileName.sub_navbar_button_write_normal, FileName.sub_navbar_button_write_press);
			boolean agreed = preferences.getInt(Constant.pref_personal_info_agree.toString(), 0) == 1;
			startSlide(new Intent(getActivity(), agreed ? QnaRegistActivity.class : PersionalAgreeActivity.class),
					R.anim.slide_right, R.anim.slide_left);
		} else if (isMain) {
			press(v, FileName.main_navbar_button_call_normal, FileName.main_navbar_button_call_press);
			send(HandlerConst.menu_customer_center);
		} else if ("qnaList".equals(place) || "storage".equals(place)) {
			// The pressed image of the current icon is shown, then the icon of the new state.
			press(v, isEditing ? FileName.sub_navbar_button_edit_normal : FileName.sub_navbar_button_finish_normal,
					isEditing ? FileName.sub_navbar_button_finish_press : FileName.sub_navbar_button_edit_press);
			isEditing = !isEditing;
			if ("qnaList".equals(place)) {
				send(isEditing ? HandlerConst.qna_0 : HandlerConst.qna_1);
			} else {
				send(isEditing ? HandlerConst.storage_0 : HandlerConst.storage_1);
			}
		} else if ("qnaRegist".equals(place)) {
			press(v, FileName.sub_navbar_button_qnasend_normal, FileName.sub_navbar_button_qnasend_press);
			send(HandlerConst.qna_send);
		} else {
			press(v, FileName.sub_navbar_button_home_normal, FileName.sub_navbar_button_home_press);
			leaveSubScreen();
			Intent intent = new Intent(getActivity(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startSlide(intent, R.anim.slide_reverse_left, R.anim.slide_reverse_right);
		}
	}

	/**
	 * The fragment's own toggleHandler restores the normal image: the Q&A list and storage
	 * handlers do not handle HandlerConst.normal.
	 */
	private void press(View v, FileName normal, FileName press) {
		U.toggleNormal(v, toggleHandler, normal, press);
	}

	private void send(HandlerConst what) {
		if (handler != null) {
			handler.sendEmptyMessage(what.ordinal());
		}
	}

	/**
	 * A screen that the main screen opened by itself keeps a new main screen from opening it again.
	 */
	private void leaveSubScreen() {
		if (isFromMain) {
			MainActivity.isFromSubActivity = true;
		}
	}

	private void startSlide(Intent intent, int enterAnim, int exitAnim) {
		FragmentActivity activity = getActivity();
		activity.startActivity(intent);
		activity.overridePendingTransition(enterAnim, exitAnim);
	}
}
