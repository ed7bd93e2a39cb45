package com.jalrarex.trafficSpotHK.pagerView;

/**
 * Pager controller interface
 */
public interface PagerController {
	/**
	 * enable or disable flipping
	 * @param enable true to allow flipping between pages
	 */
	public void enableFlipping(boolean enable);
}
