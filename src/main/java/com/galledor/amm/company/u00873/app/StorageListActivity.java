/*
 * Lists the articles saved in local storage and lets the user delete them. initView sends a code
 * 41 statistics request, sets up the top bar with an edit button and hands handler to the
 * fragment, binds an adapter to an empty list, and then loads the rows from dbOperation. The
 * fragment switches edit mode through handler, and the adapter redraws with the new flag. In edit
 * mode a row tap only shows a toast; otherwise it opens StorageDetailActivity with the row's board
 * index, index and title. A delete button's tag names the list position and database keys of its
 * row.
 */
package com.galledor.amm.company.u00873.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.adapter.StorageListAdapter;
import com.galledor.amm.company.u00873.bean.AmmArticle;
import com.galledor.amm.company.u00873.bean.AmmConfig;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.fragments.TopNavigatorFragment;
import com.galledor.amm.company.u00873.util.U;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class StorageListActivity extends BaseActivity {
	private TopNavigatorFragment topFragment;
	private ListView listView;
	private StorageListAdapter adapter;
	private List<AmmArticle> ammArticles;
	/**
	 * Set only by handler and read by the item click listener; while true, taps never open the
	 * detail screen.
	 */
	private boolean isEditable = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what indexes the inherited handlerConst array, and the entry there picks the
			// case: storage_0 turns editing on and storage_1 turns it off; a what outside the
			// array's range throws.
			switch (handlerConst[msg.what]) {
			case storage_0:
				isEditable = true;
				adapter.setEditableFlag(isEditable);
				adapter.notifyDataSetChanged();
				break;
			case storage_1:
				isEditable = false;
				adapter.setEditableFlag(isEditable);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_storage_list);
		initView();
	}

	private void initView() {
		this.requestForstatistic();
		this.setTopNavigationBar(getString(R.string.title_my_storage));

		U.setBackgroundResource(findViewById(R.id.listLayout), application.nineDrawables[6]);
		ammConfig = (AmmConfig) application.getConfigMap().get("config");

		ammArticles = new ArrayList<AmmArticle>();
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(listItemClickListener);
		listView.setDivider(null);

		adapter = new StorageListAdapter(this);
		// The adapter starts with an empty list so the ListView has data before the database
		// query.
		adapter.setListData(ammArticles);
		listView.setAdapter(adapter);

		this.selectStorageList();
	}

	private void setTopNavigationBar(String navTitle) {
		topFragment = (TopNavigatorFragment) getSupportFragmentManager().findFragmentById(R.id.topNavigator);

		topFragment.getView().setBackgroundResource(application.nineDrawables[7]);
		topFragment.setLeftDrawable(U.getDrawable(FileName.sub_navbar_button_back_normal));
		topFragment.setRight02Drawable(U.getDrawable(FileName.sub_navbar_button_edit_normal));
		topFragment.setTxtTitle(navTitle);
		topFragment.setHandler(handler);
		topFragment.setPlace("storage");
	}

	private void selectStorageList() {
		// Clears the old list before replacing the reference; if selectStorageList returns null,
		// ammArticles becomes null and the adapter keeps the now-empty list.
		if (ammArticles != null) {
			if (ammArticles.size() > 0) {
				ammArticles.clear();
			}
		}

		ammArticles = dbOperation.selectStorageList();
		if (ammArticles != null) {
			adapter.setListData(ammArticles);
		}
	}

	private void requestForstatistic() {
		StringBuilder url = new StringBuilder();
		url.append("uuid=").append(deviceId).append("&code=41").append("&os=Android");
		this.requestList(url.toString(), null);
	}

	public void onClickHandler(View v) {
		switch (v.getId()) {
		case R.id.btnDelete:
			// Cancels any visible toast so the new message replaces it instead of waiting behind
			// it.
			if (msgToast != null) {
				msgToast.cancel();
				msgToast = null;
			}

			// tag format: "position|idx|boardIdx"
			String[] idxStrings = StringUtils.split(v.getTag().toString(), "|");
			if (dbOperation.deleteStorage(idxStrings[1], idxStrings[2])) {
				// The row leaves the list only when the database delete reports success, so the
				// list and storage stay in step.
				ammArticles.remove(NumberUtils.toInt(idxStrings[0]));
				adapter.setListData(ammArticles);
				this.showMsgToast(getString(R.string.msg_delete_in_mystorage));
			}
			break;
		}
	}

	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (isEditable) {
				if (msgToast != null) {
					msgToast.cancel();
					msgToast = null;
				}

				showMsgToast(getString(R.string.msg_editable_state));
			} else {
				// The row view's tag holds its AmmArticle, whose keys and title are sent on to the
				// detail screen.
				AmmArticle row = (AmmArticle) v.getTag();
				Intent intent = new Intent();
				intent.setClass(StorageListActivity.this, StorageDetailActivity.class);
				intent.putExtra("board.idx", row.boardIdx);
				intent.putExtra("storage.idx", row.idx);
				intent.putExtra("storage.title", row.title);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
			}

		}
	};
}
