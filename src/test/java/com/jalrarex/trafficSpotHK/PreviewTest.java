/*
 * Checks PreviewActivity for both kinds of entry. A URL preview comes from a map marker tap: it
 * loads the image, sets a grid slot from its spinner and unbinds its loader when destroyed. A file
 * preview comes from a grid tile: it shows at once, hides its spinner and shares through a
 * Facebook dialog. previewFromMap launches the main activity, waits for the 13 markers, clicks the
 * titled one and returns the intent that tap started.
 */
package com.jalrarex.trafficSpotHK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
	private TrafficImageNewsActivity mMain;

	/** The preview that a tap on the map's snapshot marker of the given title asks for. */
	private Intent previewFromMap(String title) throws Exception {
		mMain = AppHost.launch();
		GoogleMap map = ((SupportMapFragment) mMain.getSupportFragmentManager().getFragments().get(1)
				.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		// The wait is not asserted here; the callers check the intent that comes back.
		AppHost.loopUntil(() -> map.getMarkers().size() == 13);
		for (Marker marker : map.getMarkers())
			if (title.equals(marker.getTitle()))
				map.clickMarker(marker);
		return shadowOf(mMain).getNextStartedActivity();
	}

	private static boolean shown(PreviewActivity preview) {
		ImageView image = (ImageView) preview.findViewById(R.id.imageView2);
		// An image counts as shown only when its view is visible and has a drawable.
		return image.getVisibility() == View.VISIBLE && image.getDrawable() != null;
	}

	@Test
	public void aUrlPreviewLoadsAndSetsItsImageAsAGridSlot() throws Exception {
		Intent intent = previewFromMap("Gascoigne Road flyover");
		assertEquals("http://tdcctv.data.one.gov.hk/K102F.JPG", intent.getStringExtra("url"));
		ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
		final PreviewActivity preview = controller.get();
		assertTrue(AppHost.loopUntil(() -> shown(preview)));

		((Spinner) preview.findViewById(R.id.spinner1)).setSelection(2);
		AppHost.loopUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// Spinner position 2 is Location 2, which lands at grid index 1. Positions run one ahead
		// of grid indexes.
		assertEquals("Location 2 is set as Gascoigne Road flyover", ShadowToast.getTextOfLatestToast());
		assertEquals("http://tdcctv.data.one.gov.hk/K102F.JPG",
				TrafficImageNewsActivity.getDataStorageInstance().getGridConfigure().get(1).getUrl());
		// The result code tells the caller that the grid configuration changed.
		assertEquals(PreviewActivity.RESULT_CONFIG_CHANGED, shadowOf(preview).getResultCode());
		assertEquals("Location 2 - Gascoigne Road flyover",
				((Spinner) preview.findViewById(R.id.spinner1)).getItemAtPosition(2).toString());

		// Closed, it lets go of the loader it bound.
		int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
		// Destroying the preview releases exactly one bound connection, the loader it bound at
		// setup.
		controller.pause().stop().destroy();
		assertEquals(bound - 1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
	}

	@Test
	public void aFilePreviewFromTheGridShowsAtOnceAndSharesThroughFacebook() throws Exception {
		// The first tile holds K102F, so clicking child 0 starts a preview of that stored image.
		mMain = Screen.launchWithTiles("K102F");
		((PullToRefreshGridView) mMain.findViewById(R.id.pullToRefresh)).getAdapterView().getChildAt(0).performClick();
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
				shadowOf(mMain).getNextStartedActivity()).setup().get();
		// No waiting is needed, because a file preview has its image as soon as setup ends.
		assertTrue(shown(preview));
		assertEquals(View.GONE, preview.findViewById(R.id.spinner1).getVisibility());

		// The image opens quick actions, and action 0 brings up the share dialog. Its button1
		// posts the image and then shows a toast.
		preview.findViewById(R.id.imageView1).performClick();
		Screen.tapQuickAction(0);
		AppHost.loopUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertTrue(AppHost.loopUntil(() -> "Shared on Facebook".equals(ShadowToast.getTextOfLatestToast())));

		// A file preview that may set its image: it binds no loader, and still sets the slot.
		Intent settable = new Intent(preview.getIntent()).putExtra("viewonly", false).putExtra("imageid", "K102F");
		// The copied intent keeps the file source but allows setting. Spinner position 3 maps to
		// grid index 2.
		PreviewActivity setting = Robolectric.buildActivity(PreviewActivity.class, settable).setup().get();
		((Spinner) setting.findViewById(R.id.spinner1)).setSelection(3);
		// Idling the main looper runs the selection callback before the asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("http://tdcctv.data.one.gov.hk/K102F.JPG",
				TrafficImageNewsActivity.getDataStorageInstance().getGridConfigure().get(2).getUrl());
		assertEquals(PreviewActivity.RESULT_CONFIG_CHANGED, shadowOf(setting).getResultCode());
	}
}
