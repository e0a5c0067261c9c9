/*
 * Lists the device's questions and lets them be opened or deleted. Each onResume rebuilds the
 * adapter and sends a code 71 request, and parseResponseBody swaps in the returned list or shows
 * the empty-text view. Tapping a row opens QnaDetailActivity with that row's idx. A delete click
 * sends a code 73 request, and its success removes the row at the remembered position. Messages
 * arriving on handler, which the top navigator is given, switch the adapter's edit flag or start
 * QnaListActivity again.
 */
package com.galledor.amm.company.u00873.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galledor.amm.company.library.net.HttpHelper;
import com.galledor.amm.company.library.net.HttpResponseHandler;
import com.galledor.amm.company.library.net.JsonHelper;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.adapter.QnaListAdapter;
import com.galledor.amm.company.u00873.bean.AmmQnaList;
import com.galledor.amm.company.u00873.bean.AmmQnaListObj;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.fragments.TopNavigatorFragment;
import com.galledor.amm.company.u00873.util.U;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class QnaListActivity extends BaseActivity {
	private TopNavigatorFragment topFragment;
	private List<AmmQnaListObj> ammQnaList;
	private QnaListAdapter adapter;
	private TextView txtEmpty;
	private AmmQnaListObj ammQnaListObj;
	private ListView listView;
	private String position;
	private String idx;
	private boolean isEditable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_qna_list);
		showProgressToast(R.string.msg_loading);
		setTopNavigationBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running initView here instead of in onCreate reloads the list each time the screen
		// returns to the foreground, for example after coming back from the detail screen.
		initView();
	}

	private void initView() {
		setTopNavigationBar();

		// 스타일 설정
		U.setBackgroundResource(findViewById(R.id.listLayout), application.nineDrawables[6]);
		ammQnaList = new ArrayList<AmmQnaListObj>();
		getQnas();

		txtEmpty = (TextView) findViewById(R.id.txtEmpty);
		txtEmpty.setTextColor(Color.parseColor(application.colorSet[1]));
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(listClickListener);
		listView.setDivider(null);
		adapter = new QnaListAdapter(this);
		adapter.setListData(ammQnaList);
		listView.setAdapter(adapter);
	}

	/*********************************************************
	 * Top navigator 설정
	 *********************************************************/
	private void setTopNavigationBar() {
		topFragment = (TopNavigatorFragment) getSupportFragmentManager().findFragmentById(R.id.topNavigator);
		topFragment.getView().setBackgroundResource(application.nineDrawables[7]);
		topFragment.setLeftDrawable(U.getDrawable(FileName.sub_navbar_button_back_normal));
		topFragment.setRight01Drawable(U.getDrawable(FileName.sub_navbar_button_write_normal));
		topFragment.setRight02Drawable(U.getDrawable(FileName.sub_navbar_button_edit_normal));
		topFragment.setTxtTitle(getResources().getString(R.string.title_qna));
		topFragment.setPlace("qnaList");
		topFragment.setHandler(handler);
	}

	private void getQnas() {
		StringBuilder url = new StringBuilder();
		url.append("uuid=").append(deviceId).append("&code=71&os=Android");
		requestList(url.toString(), null);
	}

	@Override
	protected void parseResponseBody(String data) {
		// The old list is cleared before the reference is replaced because the adapter still holds
		// it. When the new list is empty, setListData is not called, so the adapter keeps this
		// cleared list instead of stale rows.
		if (ammQnaList.size() > 0) {
			ammQnaList.clear();
		}
		AmmQnaList qnas = JsonHelper.parseJsonObject(data, AmmQnaList.class);
		ammQnaList = qnas.response.data.qnas;
		if (ammQnaList.size() > 0) {
			txtEmpty.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.setListData(ammQnaList);
		} else {
			listView.setVisibility(View.GONE);
			txtEmpty.setVisibility(View.VISIBLE);
		}
		hideProgressToast();
	}

	public void onClickHandler(View view) {
		switch (view.getId()) {
		case R.id.btnDelete:
			// Expects the button tag in the form position|idx; for example, "3|58" gives position
			// "3" and idx "58". position is kept in a field because the row is only removed once
			// the delete response arrives.
			String[] str = StringUtils.split(view.getTag().toString(), "|");
			position = str[0];
			idx = str[1];

			StringBuilder url = new StringBuilder();
			url.append("uuid=").append(deviceId).append("&code=73&os=Android");
			url.append("&idx=").append(idx);
			HttpHelper.get(getRequestUrl(url.toString(), null), resQnaDeleteHandler);
			break;
		}
	}

	protected void parseResponseQnaDelete(String response) {
		// Any message toast still showing is cancelled first, so the delete confirmation replaces
		// it instead of waiting behind it.
		if (msgToast != null) {
			msgToast.cancel();
			msgToast = null;
		}
		// NumberUtils.toInt returns 0 for null or non-numeric text, so an unparsable position
		// removes the first row. The index is the one captured at click time.
		ammQnaList.remove(NumberUtils.toInt(position));
		adapter.setListData(ammQnaList);

		showMsgToast(getString(R.string.msg_qna_delete_ok));
	}

	/**
	 * ListView Item를 클릭 시 호출 
	 */
	private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The entry is taken from the row view's tag, not from the adapter by position. Its
			// idx is passed under the key that QnaDetailActivity reads.
			ammQnaListObj = (AmmQnaListObj) v.getTag();
			Intent intent = new Intent();
			intent.setClass(QnaListActivity.this, QnaDetailActivity.class);
			intent.putExtra("qnaList.idx", ammQnaListObj.idx);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what indexes handlerConst. qna_0 and qna_1 switch the adapter's edit flag, and
			// notifyDataSetChanged redraws the visible rows with the new flag.
			switch (handlerConst[msg.what]) {
			case qna_regist:
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), QnaListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
				break;
			case qna_0:
				isEditable = true;
				adapter.setEditableFlag(isEditable);
				adapter.notifyDataSetChanged();
				break;
			case qna_1:
				isEditable = false;
				adapter.setEditableFlag(isEditable);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private HttpResponseHandler resQnaDeleteHandler = new HttpResponseHandler(this, false) {
		@Override
		public void onSuccess(String data) {
			super.onSuccess(data);
			// The row is removed only on a successful response, after super.onSuccess has run. A
			// failed delete leaves the list and position untouched.
			parseResponseQnaDelete(data);
		}
	};

}
