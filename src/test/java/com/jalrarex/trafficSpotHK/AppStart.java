/*
 * Stores a language choice, starts the activity the way AppHost.launch does, and loops until the
 * journey list and the map have content. It then prints every tab title, each page's list rows and
 * the map's markers, and draws the decor view into a PNG. page(i) picks a fragment by its place in
 * the fragment manager, rows turns each adapter row into joined text through texts, and markers
 * reads the map fragment nested inside the map page.
 */
package com.jalrarex.trafficSpotHK;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jalrarex.trafficSpotHK.preference.Preference;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the app in Robolectric as Android would, waits for the
 * feeds, prints what each page shows and writes target/trafficspot.png. -Dlang=zh starts it in
 * Chinese through the app's own language setting. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		boolean chinese = "zh".equals(System.getProperty("lang"));
		// 1 and 2 are the indices onCreate maps to zh-tw and en; they are written before the
		// activity is built so that its onCreate reads them.
		new Preference(RuntimeEnvironment.getApplication()).setLanguage(chinese ? 1 : 2);
		AppHost.start();
		final TrafficImageNewsActivity activity = Robolectric.buildActivity(TrafficImageNewsActivity.class).setup().get();
		// The news page's rows are waited for only in the Chinese run.
		AppHost.loopUntil(() -> activity.getSupportActionBar().getTabCount() == 5
				&& rows(page(activity, 2)).size() > 0 && markers(activity).size() > 0
				&& (!chinese || rows(page(activity, 3)).size() > 0));

		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < activity.getSupportActionBar().getTabCount(); i++)
			tabs.add(activity.getSupportActionBar().getTabAt(i).getText().toString());
		System.out.println("Tabs: " + tabs);
		String[] names = { "Snapshot grid", "Map", "Journey times", "News" };
		for (int i = 0; i < 4; i++) {
			System.out.println(names[i] + ":");
			// Index 1 is the map, which is read as markers rather than list rows.
			for (String row : i == 1 ? markers(activity) : rows(page(activity, i)))
				System.out.println("  " + row);
		}

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; native graphics mode makes draw produce
		// real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/trafficspot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen: target/trafficspot.png");
	}

	private static Fragment page(TrafficImageNewsActivity activity, int index) {
		// The index assumes the fragment manager lists the pages in the order createPages added
		// them: 0 snapshots, 1 map, 2 journey, 3 news.
		return activity.getSupportFragmentManager().getFragments().get(index);
	}

	/** Each row of the page's list or grid, its texts joined. */
	static List<String> rows(Fragment page) {
		List<String> rows = new ArrayList<String>();
		AbsListView list = ((PullToRefreshBase<?>) page.getView().findViewById(R.id.pullToRefresh)).getAdapterView();
		ListAdapter adapter = list.getAdapter();
		// A hidden list or hidden parent yields no rows, so the wait in start keeps looping until
		// the page shows its list.
		if (list.getVisibility() == View.VISIBLE && ((View) list.getParent()).getVisibility() == View.VISIBLE)
			for (int i = 0; i < adapter.getCount(); i++)
				rows.add(texts(adapter.getView(i, null, list)).trim());
		return rows;
	}

	private static String texts(View view) {
		if (view instanceof TextView)
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " | " : "";
		String all = "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all += texts(((ViewGroup) view).getChildAt(i));
		// Line breaks inside a group's text become spaces, keeping each row on one printed line.
		return all.replace('\n', ' ');
	}

	static List<String> markers(TrafficImageNewsActivity activity) {
		List<String> titles = new ArrayList<String>();
		Fragment map = page(activity, 1);
		SupportMapFragment mapView = (SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map);
		// If the nested map fragment does not exist yet, the result is an empty list.
		if (mapView != null)
			for (Marker marker : mapView.getMap().getMarkers())
				titles.add(marker.getTitle() + " @ " + marker.getPosition());
		return titles;
	}
}
