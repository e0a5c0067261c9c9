/*
 * Shows board articles in a list of BbsListAdapter.CreateRow rows and passes the tapped row to the
 * host activity. ListFragmentBase sets listView, then calls createAdapter, and only after that
 * bind, so adapter is already set whenever bind runs.
 */
package com.galledor.amm.company.u00873.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.adapter.BbsListAdapter;
import com.galledor.amm.company.u00873.bean.AmmArticle;
import com.galledor.amm.company.u00873.util.remoteimg.ImageFetcher;

import java.util.List;

/**
 * Board (notice/news) list. The host activity must implement OnSelectedListener.
 */
public class BbsFragment extends ListFragmentBase<AmmArticle> implements AdapterView.OnItemClickListener {
	public interface OnSelectedListener {
		void onSelected(BbsListAdapter.CreateRow row);
	}

	private OnSelectedListener listener;
	private BbsListAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException at attach time when the host activity lacks the
		// interface.
		listener = (OnSelectedListener) activity;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.f_bbs;
	}

	@Override
	protected ListAdapter createAdapter() {
		adapter = new BbsListAdapter(getActivity());
		adapter.setImageFetcher(new ImageFetcher(application.thumbWidth, application.thumbHeight));
		listView.setOnItemClickListener(this);
		return adapter;
	}

	@Override
	protected void bind(List<AmmArticle> list, String boardIdx) {
		adapter.setBoardIdx(boardIdx);
		adapter.setListData(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The host gets the row view itself, not the position. The cast holds only while the
		// adapter's getView returns CreateRow views.
		listener.onSelected((BbsListAdapter.CreateRow) view);
	}
}
