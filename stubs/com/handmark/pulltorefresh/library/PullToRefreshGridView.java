/* Replacement for the pull-to-refresh library's grid view (1.x API), around a two-column GridView. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {
	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createAdapterView(Context context) {
		GridView grid = new GridView(context);
		grid.setNumColumns(2);
		return grid;
	}
}
