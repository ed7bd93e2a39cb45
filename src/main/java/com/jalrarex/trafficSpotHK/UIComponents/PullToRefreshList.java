/*
 * Wraps a pull-to-refresh list inflated from a layout the caller chooses, and binds the given
 * adapter to it. It also offers helpers that show or hide a message text, an image, a progress bar
 * and the list itself. The constructor fills every field. Later calls look up child views by fixed
 * ids in the inflated root each time instead of caching them. setData hands a new list to the
 * adapter, and notifyDataSetChanged tells the adapter to redraw.
 */
package com.jalrarex.trafficSpotHK.UIComponents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalrarex.trafficSpotHK.R;
import com.jalrarex.trafficSpotHK.UIComponents.adapter.PullToRefreshListAdatper;

import java.util.List;

public class PullToRefreshList implements PullToRefreshView {

	private RelativeLayout mLayout = null;
	private PullToRefreshListAdatper mAdapter = null;
	private Context mContext = null;
	private PullToRefreshListView mPullToRefresh = null;
	
	public PullToRefreshList(Context context, LayoutInflater inflater, ViewGroup root, PullToRefreshListAdatper adapter, int layoutId) {
		// The layout is inflated without a parent, so it stays detached until it is added to a
		// view.
		mLayout = (RelativeLayout) inflater.inflate(layoutId, null, false);
		mAdapter = adapter;
		mContext = context;
	
		// Any layout passed as layoutId must hold a PullToRefreshListView with the id
		// pullToRefresh, or this cast or the next call fails.
		mPullToRefresh = (PullToRefreshListView) mLayout.findViewById(R.id.pullToRefresh);
		mPullToRefresh.getAdapterView().setAdapter(mAdapter);
	}

	public View findViewById(int id) {
		return mLayout.findViewById(id);
	}
	
	public RelativeLayout getLayout() {
		return mLayout;
	}
	
	public View getViewById(int id) {
		return mLayout.findViewById(id);
	}

	@Override
	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onRefreshComplete() {
		mPullToRefresh.onRefreshComplete();
	}
	
	public void setData(List<?> data) {
		mAdapter.setData(data);
	}

	@Override
	public void setLastUpdateText(String string) {
		mPullToRefresh.setLastUpdateText(string);
	}

	public void setListVisible(boolean enabled) {
		// Uses INVISIBLE rather than GONE, so the list keeps its space while hidden, unlike the
		// message and image below.
		mPullToRefresh.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * msg is a string resource id. A layout without the textView id is skipped silently.
	 */
	public void setMessage(int msg) {
		TextView nilText = (TextView)mLayout.findViewById(R.id.textView);
		if (nilText != null)
			nilText.setText(mContext.getString(msg));
	}
	
	public void setMessageVisible(boolean enable) {
		TextView nilText = (TextView)mLayout.findViewById(R.id.textView);
		if (nilText != null)
			nilText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}
	
	public void setImageVisible(boolean enable) {
		ImageView imageView = (ImageView)mLayout.findViewById(R.id.imageView);
		if (imageView != null)
			imageView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}
	
	public void setImageOnclickListener (View.OnClickListener onClickListener) {
		ImageView imageView = (ImageView)mLayout.findViewById(R.id.imageView);
		if (imageView != null)
			imageView.setOnClickListener(onClickListener);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mPullToRefresh.setOnItemClickListener(listener);
	}
	
	public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener listener) {
		mPullToRefresh.setOnRefreshListener(listener);
	}
	
	/**
	 * Hidden with INVISIBLE, so the progress bar keeps its space in the layout.
	 */
	public void setProgressBarVisible(boolean enable) {
		ProgressBar progress = ((ProgressBar)mLayout.findViewById(R.id.progressBar));
		progress.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	public void setPullToRefreshEnabled(boolean enable) {
		mPullToRefresh.setPullToRefreshEnabled(enable);
	}
}
