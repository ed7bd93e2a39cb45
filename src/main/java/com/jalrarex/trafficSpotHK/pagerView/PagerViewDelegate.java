package com.jalrarex.trafficSpotHK.pagerView;

import android.view.MotionEvent;
import android.widget.RelativeLayout;

public interface PagerViewDelegate {
	/**
	 * called when this view delegate is shown
	 */
	public abstract void onViewShow();
	
	/**
	 * called when this view delegate is hidden
	 */
	public abstract void onViewHide();
	
	/**
	 * Returns the root layout that the pager shows as this page.
	 */
	public abstract RelativeLayout getPagerView();
	
	/**
	 * return true if use this event
	 */
	public abstract boolean onTouchEvent(MotionEvent ev);

}
