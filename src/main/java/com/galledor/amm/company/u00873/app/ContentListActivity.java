/*
 * Shows the content entries of one board chosen by the launching intent, and opens the tapped
 * entry in ContentActivity. initView reads the board index and title, styles the top bar, sends
 * the list request through requestList, and then binds the list view to a ContentListAdapter.
 * parseResponseBody overrides the BaseActivity hook. It replaces the adapter's data with the
 * parsed categories and hides the loading toast that onCreate shows.
 */
package com.galledor.amm.company.u00873.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.galledor.amm.company.library.net.JsonHelper;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.adapter.ContentListAdapter;
import com.galledor.amm.company.u00873.bean.AmmContentList;
import com.galledor.amm.company.u00873.bean.AmmContentListObj;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.fragments.TopNavigatorFragment;
import com.galledor.amm.company.u00873.util.U;

import java.util.ArrayList;
import java.util.List;

public class ContentListActivity extends BaseActivity {
	
	private String boardIdx;
	private ListView listView;
	private List<AmmContentListObj> ammCategories;
	private TopNavigatorFragment topFragment;
	private ContentListAdapter adapter;
	
	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// The row comes from the clicked view's tag, so the adapter must tag each row view
			// with its AmmContentListObj. A row whose articleCnt is 0 only shows a toast and opens
			// nothing.
			AmmContentListObj row = (AmmContentListObj) view.getTag();
			if (row.articleCnt == 0) {
				showMsgToast(getString(R.string.msg_no_article));
			} else {
				// 2차 메뉴에 해당하는 1차 게시글을 조회한다.
				Intent intent = new Intent();
				intent.setClass(ContentListActivity.this, ContentActivity.class);
				intent.putExtra("content.list.idx", row.idx);
				intent.putExtra("content.list.title", row.title);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_content_list);
		
		showProgressToast(R.string.msg_loading);

		initView();
	}

	private void initView() {
		// 인텐트에 전달한 게시판 idx를 받아 컨텐츠 리스트 api 에서 사용한다
		Intent intent = getIntent();
		boardIdx = intent.getStringExtra("board.idx");
		String navTitle = intent.getStringExtra("board.title");
		setTopNavigationBar(navTitle);
		U.setBackgroundResource(findViewById(R.id.listLayout), application.nineDrawables[6]);
		// The request starts before ammCategories and adapter are assigned below, and
		// parseResponseBody uses both, so the response must not be handled before initView
		// returns.
		getCategorys();
		ammCategories = new ArrayList<AmmContentListObj>();
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(mOnItemClickListener);
		listView.setDivider(null);
		adapter = new ContentListAdapter(this);
		adapter.setListData(ammCategories);
		listView.setAdapter(adapter);
	}
	
	/**top navigation 설정
	 * @param navTitle
	 */
	private void setTopNavigationBar(String navTitle) {
		topFragment = 
				(TopNavigatorFragment) getSupportFragmentManager()
				.findFragmentById(R.id.topNavigator);
		topFragment.getView().
			setBackgroundResource(application.nineDrawables[7]);
		topFragment.setLeftDrawable(U.getDrawable(FileName.sub_navbar_button_back_normal));
		topFragment.setTxtTitle(navTitle);
	}


	/**
	 * Get the contents lists to get
	 */
	private void getCategorys() {
		
		StringBuilder url = new StringBuilder();
		// For a boardIdx of "5" this builds "uuid=" plus deviceId, then
		// "&code=32&os=Android&idx=5"; a null boardIdx is appended as the text "null".
		url.append("uuid=").append(deviceId).append("&code=32&os=Android&idx=")
		.append(boardIdx);
		requestList(url.toString(), null);
	}

	
	@Override
	protected void parseResponseBody(String response) {

		// The field is reassigned to the freshly parsed list just below. When that list is empty,
		// setListData is skipped, so the adapter keeps whatever list it was last given.
		if (ammCategories.size() > 0)
			ammCategories.clear();
		AmmContentList product 
			= JsonHelper.parseJsonObject(response, AmmContentList.class);
		ammCategories = product.response.data.categorys;
		if (ammCategories.size() > 0)
			adapter.setListData(ammCategories);
		
		hideProgressToast();
	}

}
