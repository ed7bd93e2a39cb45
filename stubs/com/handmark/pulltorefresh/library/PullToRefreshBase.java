/*
 * Replacement for the pull-to-refresh library's 1.x API (the versions served have another API):
 * a header with the last-update text above a list or grid. While enabled, a pull down past the
 * threshold with the list at its top calls onRefresh() once and shows the refreshing state until
 * onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final T mAdapterView;
	private final TextView mHeaderText;
	private final ProgressBar mHeaderProgress;
	private final float mThreshold;
	private OnRefreshListener mListener;
	private boolean mEnabled = true;
	private boolean mRefreshing = false;
	private float mDownY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mThreshold = 60 * context.getResources().getDisplayMetrics().density;
		// The header stays on screen above the list at all times, where the library hides it until
		// the list is pulled.
		LinearLayout header = new LinearLayout(context);
		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText = new TextView(context);
		header.addView(mHeaderProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		header.addView(mHeaderText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mAdapterView = createAdapterView(context);
		addView(mAdapterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createAdapterView(Context context);

	public final T getAdapterView() {
		return mAdapterView;
	}

	public void setLastUpdateText(String text) {
		mHeaderText.setText(text);
	}

	public void setPullToRefreshEnabled(boolean enable) {
		mEnabled = enable;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mAdapterView.setOnItemClickListener(listener);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
	}

	private boolean isAtTop() {
		View first = mAdapterView.getChildAt(0);
		return mAdapterView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			mDownY = isAtTop() ? event.getY() : -1;
		return event.getAction() == MotionEvent.ACTION_MOVE && mDownY >= 0 && event.getY() > mDownY;
	}

	/**
	 * Nothing moves while pulling; only the release is checked, against the 60dp threshold. The
	 * library drags the header out with the finger and labels the pull and release states.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			boolean pulled = mDownY >= 0 && event.getY() - mDownY > mThreshold;
			mDownY = -1;
			if (pulled && mEnabled && !mRefreshing) {
				mRefreshing = true;
				mHeaderProgress.setVisibility(View.VISIBLE);
				if (mListener != null)
					mListener.onRefresh();
			}
		}
		return true;
	}
}
