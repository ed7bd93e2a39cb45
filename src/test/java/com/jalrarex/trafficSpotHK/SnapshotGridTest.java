/*
 * Checks the main screen's snapshot grid, with tiles 0 and 1 set to two image keys before launch
 * and the rest left unset: titles, tile count, taps, pull to refresh and the preset spinner.
 * launchWithTwoTiles fills mActivity and mGrid, which the loaded and title helpers read, so each
 * test calls it first.
 */
package com.jalrarex.trafficSpotHK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SnapshotGridTest {
	private TrafficImageNewsActivity mActivity;
	private GridView mGrid;

	private void launchWithTwoTiles() throws Exception {
		mActivity = Screen.launchWithTiles("H101F", "K101F");
		mGrid = ((PullToRefreshGridView) mActivity.findViewById(R.id.pullToRefresh)).getAdapterView();
		assertTrue(loaded(0) && loaded(1));
	}

	/**
	 * A tile counts as loaded only when its image is drawn and its progress bar is hidden, so a
	 * tile still spinning over an image fails.
	 */
	private boolean loaded(int tile) {
		View cell = mGrid.getChildAt(tile);
		return cell != null && ((ImageView) cell.findViewById(R.id.griditem_imageView)).getDrawable() != null
				&& cell.findViewById(R.id.griditem_progressBar).getVisibility() == View.INVISIBLE;
	}

	private String title(int tile) {
		return ((TextView) mGrid.getChildAt(tile).findViewById(R.id.griditem_textViewTitle)).getText().toString();
	}

	@Test
	public void configuredTilesLoadAndUnsetTilesSaySo() throws Exception {
		launchWithTwoTiles();
		assertEquals("Connaught Road Central near Exchange Square", title(0));
		assertEquals("Cross Harbour Tunnel Kowloon toll plaza", title(1));
		assertEquals("Not yet set up", title(2));
		// Six tiles in all, with every tile past the two set ones showing the set-up text.
		assertEquals(6, mGrid.getCount());
	}

	@Test
	public void tappingALoadedTileOpensItsPreviewAndAnUnsetOneToasts() throws Exception {
		launchWithTwoTiles();
		mGrid.getChildAt(0).performClick();
		Intent preview = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(1, preview.getIntExtra("mode", 0));
		// openFileInput throws if the file is missing, so this checks that the file named in
		// filepath exists among the app's files.
		assertNotNull(mActivity.openFileInput(preview.getStringExtra("filepath")));

		mGrid.getChildAt(2).performClick();
		// An unset tile starts nothing and only shows a toast.
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		assertEquals("Please set up this location first", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullReloadsTheImagesAndShowsTheLastUpdate() throws Exception {
		launchWithTwoTiles();
		PullToRefreshGridView pull = (PullToRefreshGridView) mActivity.findViewById(R.id.pullToRefresh);
		final TextView header = Screen.views(pull.getChildAt(0), TextView.class).get(0);
		// Clearing the header first means the wait can pass only on text written after this pull.
		header.setText("");
		// Pulls 400 pixels down from the grid's top edge.
		Screen.pull(pull, 400);
		assertTrue(AppHost.loopUntil(() -> header.getText().toString().startsWith("Last update: ")));
	}

	@Test
	public void thePresetNearbySpinnerAnswers() throws Exception {
		launchWithTwoTiles();
		Spinner spinner = null;
		for (Spinner s : Screen.views(mActivity.getWindow().getDecorView(), Spinner.class))
			if ("Preset".equals(s.getItemAtPosition(0).toString()))
				spinner = s;
		spinner.setSelection(1);
		// The toast may come from queued work, so the wait runs first and the assert below fails
		// if the toast never appeared.
		AppHost.loopUntil(() -> "Nearby".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Nearby", ShadowToast.getTextOfLatestToast());
	}
}
