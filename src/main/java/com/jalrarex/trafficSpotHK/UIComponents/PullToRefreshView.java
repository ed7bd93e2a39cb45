/*
 * Refresh operations shared by the list and grid wrappers, so callers can drive either one.
 */
package com.jalrarex.trafficSpotHK.UIComponents;

public interface PullToRefreshView {
	public void notifyDataSetChanged();
	public void onRefreshComplete();
	public void setLastUpdateText(String string);
	void setPullToRefreshEnabled(boolean enable);
}
