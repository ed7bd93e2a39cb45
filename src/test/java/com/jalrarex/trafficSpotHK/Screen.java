package com.jalrarex.trafficSpotHK;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** What the tests do as a user does: set up tiles, find views, tap a quick action, pull a list. */
public final class Screen {
	/**
	 * Sets the grid's first tiles through storage, as the preview's "set image as" does, then
	 * starts the app anew and waits until their images are shown.
	 */
	public static TrafficImageNewsActivity launchWithTiles(String... keys) throws Exception {
		DataStorage storage = AppHost.launch().getDataStorageInstance();
		for (int i = 0; i < keys.length; i++)
			storage.setGridConfigure(i, keys[i]);
		TrafficImageNewsActivity activity = AppHost.launch();
		final GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.pullToRefresh)).getAdapterView();
		AppHost.loopUntil(() -> {
			for (int i = 0; i < keys.length; i++)
				if (grid.getChildAt(i) == null
						|| ((ImageView) grid.getChildAt(i).findViewById(R.id.griditem_imageView)).getDrawable() == null)
					return false;
			return true;
		});
		return activity;
	}

	/** The views under root of the given type, depth first. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** Taps item pos of the quick action popup shown last. */
	public static void tapQuickAction(int pos) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) popup.getContentView()).getChildAt(pos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger pulling the view down from its top by the given distance in pixels. */
	public static void pull(View view, float distance) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 1 + distance, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 1 + distance, 0));
	}
}
