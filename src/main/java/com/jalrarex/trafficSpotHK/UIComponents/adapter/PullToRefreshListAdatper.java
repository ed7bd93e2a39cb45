/*
 * Base list adapter whose subclasses take a replacement data list through setData.
 */
package com.jalrarex.trafficSpotHK.UIComponents.adapter;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class PullToRefreshListAdatper extends BaseAdapter{

	public abstract void setData(List<?> data);
}
