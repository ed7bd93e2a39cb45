package com.jalrarex.trafficSpotHK;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;

import com.jalrarex.trafficSpotHK.dataLoader.ServiceDataLoaderImpl;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceNewsLoaderImpl;

import feeds.FeedServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part that Robolectric does not do: the feed server on the proxy port, each bound
 * service created once and handed to whoever binds it, and the main looper run while the loader
 * threads fetch.
 */
public final class AppHost {
	private static boolean sFeedsStarted = false;

	public static synchronized void start() throws Exception {
		if (!sFeedsStarted) {
			FeedServer.start(Integer.getInteger("http.proxyPort", FeedServer.DEFAULT_PORT), new File("stubs/feeds/data"));
			sFeedsStarted = true;
		}
		serve(ServiceDataLoaderImpl.class);
		serve(ServiceNewsLoaderImpl.class);
	}

	/** From now on, binding the service of this type hands over one instance of it. */
	/** The instance of the service of this type that binding hands over now. */
	public static <T extends Service> T served(Class<T> type) {
		return type.cast(SERVED.get(type));
	}

	private static final java.util.Map<Class<?>, Service> SERVED = new java.util.HashMap<Class<?>, Service>();

	public static <T extends Service> T serve(Class<T> type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), type);
		T service = Robolectric.setupService(type);
		SERVED.put(type, service);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, name,
				service.onBind(intent));
		return service;
	}

	/** Starts the app as its launcher does and waits until its pages are built. */
	public static TrafficImageNewsActivity launch() throws Exception {
		start();
		final TrafficImageNewsActivity activity = Robolectric.buildActivity(TrafficImageNewsActivity.class).setup().get();
		loopUntil(() -> activity.getSupportActionBar().getTabCount() == 5);
		return activity;
	}

	/**
	 * Sets the grid's first tiles through storage, as the preview's "set image as" does, then
	 * starts the app anew and waits until their images are shown.
	 */
	public static TrafficImageNewsActivity launchWithTiles(String... keys) throws Exception {
		DataStorage storage = launch().getDataStorageInstance();
		for (int i = 0; i < keys.length; i++)
			storage.setGridConfigure(i, keys[i]);
		TrafficImageNewsActivity activity = launch();
		final GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.pullToRefresh)).getAdapterView();
		loopUntil(() -> {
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

	/**
	 * Runs the main looper, its clock advancing as the real one does (for animations), until the
	 * condition holds; false after ten seconds without it.
	 */
	public static boolean loopUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return true;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}
}
