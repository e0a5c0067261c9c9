package com.galledor.amm.company.u00873.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galledor.amm.company.u00873.R;

import java.util.List;

/**
 * A ListView bound to one of the list adapters. setListData may come before onCreateView (the
 * replace is committed later), so the data is kept and bound once the view exists.
 */
public abstract class ListFragmentBase<T> extends BaseFragment {
	protected ListView listView;
	private List<T> list;
	private String boardIdx;

	protected abstract int getLayoutId();

	/**
	 * Creates the adapter with its ImageFetcher; listView is already set.
	 */
	protected abstract ListAdapter createAdapter();

	protected abstract void bind(List<T> list, String boardIdx);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(createAdapter());
		if (list != null) {
			bind(list, boardIdx);
		}
		return view;
	}

	public void setListData(List<T> list, String boardIdx) {
		this.list = list;
		this.boardIdx = boardIdx;
		if (listView != null) {
			bind(list, boardIdx);
		}
	}
}
