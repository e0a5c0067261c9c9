/*
 * Shows the articles of one board. The board index and title come from the launching intent, and
 * the top bar shows the title. A list request with code=31 is sent, and the JSON reply is parsed
 * into articles that are handed to the BbsFragment. A tapped article opens BbsDetailActivity
 * directly, unless its read permission is "USER" and no login is saved; in that case
 * MemberActivity opens instead, carrying the same article and board extras and the login target
 * "BD".
 */
package com.galledor.amm.company.u00873.app;

import android.content.Intent;
import android.os.Bundle;

import com.galledor.amm.company.library.net.JsonHelper;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.adapter.BbsListAdapter;
import com.galledor.amm.company.u00873.bean.AmmArticle;
import com.galledor.amm.company.u00873.bean.AmmArticleList;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.fragments.BbsFragment;
import com.galledor.amm.company.u00873.fragments.TopNavigatorFragment;
import com.galledor.amm.company.u00873.util.U;

import java.util.ArrayList;
import java.util.List;

public class BbsListActivity extends BaseFragmentActivity implements BbsFragment.OnSelectedListener {

	private TopNavigatorFragment topFragment;
	private BbsFragment fragment;
	private List<AmmArticle> ammArticles;
	private String boardTitle;
	/**
	 * Static, so the value is shared by every instance and is overwritten by each new launch of
	 * this screen.
	 */
	public static String boardIdx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.a_bbs_list);

		showProgressToast(R.string.msg_loading);
		initView();
	}

	private void initView(){
		Intent intent = getIntent();
		boardIdx = intent.getStringExtra("board.idx");
		boardTitle = intent.getStringExtra("board.title");

		setTopNavigationBar(boardTitle);

		U.setBackgroundResource(findViewById(R.id.listLayout), application.nineDrawables[6]);

		fragment = (BbsFragment) getSupportFragmentManager().findFragmentById(R.id.bbsFragment);

		// The request is posted to run later, so ammArticles is assigned on the next line before
		// parseResponseBody can read it.
		getArticle();

		ammArticles = new ArrayList<AmmArticle>();
	}

	private void setTopNavigationBar(String navTitle){
		topFragment = (TopNavigatorFragment) getSupportFragmentManager().findFragmentById(R.id.topNavigator);
		topFragment.getView().setBackgroundResource(application.nineDrawables[7]);
		topFragment.setLeftDrawable(U.getDrawable(FileName.sub_navbar_button_back_normal));
		topFragment.setTxtTitle(navTitle);
	}

	private void getArticle(){
		StringBuilder url = new StringBuilder();
		// deviceId is ready here because BaseFragmentActivity.onCreate set it before initView ran.
		url.append("uuid=").append(deviceId).append("&code=31&os=Android&idx=")
		.append(boardIdx);
		requestList(url.toString(), null);
	}

	@Override
	protected void parseResponseBody(String response) {
		// When the reply has no articles, the fragment is not updated and keeps whatever it showed
		// before; the progress toast is still hidden.
		if (ammArticles.size() > 0) {
			ammArticles.clear();
		}
		AmmArticleList  articleList = JsonHelper.parseJsonObject(response, AmmArticleList.class);
		ammArticles = articleList.response.data.articles;

		if (ammArticles != null && ammArticles.size() > 0) {
			fragment.setListData(ammArticles, boardIdx);
		}

		hideProgressToast();
	}

	@Override
	public void onSelected(BbsListAdapter.CreateRow row) {
		AmmArticle obj = (AmmArticle) row.getTag();
		if ("USER".equals(obj.readAuthArticle)) {
			boolean isLogin = preferences.getBoolean(Constant.is_login_success.toString(), false);
			if (isLogin) {
				goBbsDetail(obj);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, MemberActivity.class);
				// The extras match those of goBbsDetail, with "BD" added as the login target.
				intent.putExtra(Constant.login_target_place.toString(), "BD");
				intent.putExtra("bbs.idx", obj.idx);
				intent.putExtra("bbs.title", obj.title);
				intent.putExtra("bbs.regdate", obj.regdate);
				intent.putExtra("board.idx", boardIdx);
				intent.putExtra("board.title", boardTitle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
			}
		} else {
			goBbsDetail(obj);
		}
	}

	private void goBbsDetail(AmmArticle obj) {
		Intent intent = new Intent();
		intent.setClass(this, BbsDetailActivity.class);
		intent.putExtra("bbs.idx", obj.idx);
		intent.putExtra("bbs.title", obj.title);
		intent.putExtra("bbs.regdate", obj.regdate);
		intent.putExtra("board.idx", boardIdx);
		intent.putExtra("board.title", boardTitle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
	}
}
