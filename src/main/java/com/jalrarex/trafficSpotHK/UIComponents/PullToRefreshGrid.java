/*
 * Wraps a pull-to-refresh grid inflated from a fixed layout, and passes refresh and data-change
 * calls on to that widget or its adapter. The constructor inflates the layout, finds the grid by
 * id and binds the adapter. Every other method relies on the fields it fills. getLayout returns
 * the inflated root so it can be placed inside another view.
 */
package com.jalrarex.trafficSpotHK.UIComponents;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalrarex.trafficSpotHK.R;

public class PullToRefreshGrid implements PullToRefreshView {

	private PullToRefreshGridView mPullToRefresh = null;
	private BaseAdapter mAdapter = null;
	private RelativeLayout mLayout = null;
	
	public PullToRefreshGrid(LayoutInflater inflater, BaseAdapter adapter) {
		mAdapter = adapter;
		
		// The layout is inflated with no parent, so the root stays detached until it is added to a
		// view.
		mLayout = (RelativeLayout) inflater.inflate(R.layout.pulltorefreshgridpage, null);
		mPullToRefresh = (PullToRefreshGridView) mLayout.findViewById(R.id.pullToRefresh);
		mPullToRefresh.getAdapterView().setAdapter(mAdapter);
	}
	
	public RelativeLayout getLayout() {
		return mLayout;
	}
	
	@Override
	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onRefreshComplete() {
		mPullToRefresh.onRefreshComplete();
	}

	@Override
	public void setLastUpdateText(String string) {
		mPullToRefresh.setLastUpdateText(string);
	}

	public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener listener) {
		mPullToRefresh.setOnRefreshListener(listener);
	}
	
	@Override
	public void setPullToRefreshEnabled(boolean enable) {
		mPullToRefresh.setPullToRefreshEnabled(enable);
	}
}
