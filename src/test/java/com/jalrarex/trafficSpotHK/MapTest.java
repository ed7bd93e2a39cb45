/*
 * Exercises the map tab of the launched main activity. openMapPage selects tab 1, reaches the
 * GoogleMap inside that tab's fragment and waits for 13 markers, so every test starts from that
 * full set. marker finds a marker by title and returns null when clustering has hidden it. The
 * tests move the camera, click markers and menu items, then check marker counts, info windows,
 * toasts and started intents.
 */
package com.jalrarex.trafficSpotHK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceDataLoaderImpl;
import com.jalrarex.trafficSpotHK.dataStorage.MapBookmark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private TrafficImageNewsActivity mMain;
	private GoogleMap mMap;

	@Before
	public void openMapPage() throws Exception {
		mMain = AppHost.launch();
		mMain.getSupportActionBar().getTabAt(1).select();
		// Fragment index 1 belongs to the tab just selected, and the map fragment sits in its
		// child fragment manager.
		mMap = ((SupportMapFragment) mMain.getSupportFragmentManager().getFragments().get(1)
				.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		assertTrue(AppHost.loopUntil(() -> mMap.getMarkers().size() == 13));
	}

	private Marker marker(String title) {
		for (Marker marker : mMap.getMarkers())
			if (title.equals(marker.getTitle()))
				return marker;
		return null;
	}

	@Test
	public void journeyAndSnapshotMarkersClusterWhenZoomedOut() throws Exception {
		assertNotNull(marker("Causeway Bay"));
		assertNotNull(marker("Lion Rock Tunnel Sha Tin portal"));
		// At zoom 9 the markers merge, so the count drops below 13 and the Causeway Bay title no
		// longer appears on any marker.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.30, 114.17), 9));
		assertTrue(AppHost.loopUntil(() -> mMap.getMarkers().size() < 13 && marker("Causeway Bay") == null));
	}

	@Test
	public void aSmallClustersInfoWindowListsItsTitles() throws Exception {
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.28, 114.17), 13));
		// At zoom 13 near Central, the Connaught Road marker joins a cluster while more than one
		// marker remains on the map.
		assertTrue(AppHost.loopUntil(() -> marker("Connaught Road Central") == null && mMap.getMarkers().size() > 1));
		String titles = "";
		for (Marker m : mMap.getMarkers()) {
			// Only untitled markers are clusters here, and clickMarker returns their info window.
			// The titles in a cluster may come in either order, so the assert accepts both.
			View window = m.getTitle() == null ? mMap.clickMarker(m) : null;
			if (window != null)
				titles += "[" + ((TextView) window.findViewById(R.id.textView1)).getText() + "]";
		}
		assertTrue(titles, titles.contains("[Connaught Road Central\nConnaught Road Central near Exchange Square\n]")
				|| titles.contains("[Connaught Road Central near Exchange Square\nConnaught Road Central\n]"));
	}

	@Test
	public void aSnapshotMarkerOpensItsPreview() {
		// Tapping a titled snapshot marker starts PreviewActivity with the snapshot URL and its
		// image id as extras.
		mMap.clickMarker(marker("Island Eastern Corridor near North Point"));
		Intent preview = shadowOf(mMain).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("http://tdcctv.data.one.gov.hk/H102F.JPG", preview.getStringExtra("url"));
		assertEquals("H102F", preview.getStringExtra("imageid"));
	}

	@Test
	public void markerModeCyclesAndTrafficToggles() throws Exception {
		// Each tap moves to the next marker mode: expanded, then hidden with the map emptied, then
		// back to the clustered set of 13.
		shadowOf(mMain).clickMenuItem(R.id.action_marker);
		assertEquals("Markers expanded", ShadowToast.getTextOfLatestToast());
		shadowOf(mMain).clickMenuItem(R.id.action_marker);
		assertEquals("Markers hidden", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.loopUntil(() -> mMap.getMarkers().isEmpty()));
		shadowOf(mMain).clickMenuItem(R.id.action_marker);
		assertTrue(AppHost.loopUntil(() -> mMap.getMarkers().size() == 13));

		// Each tap toggles the map's traffic layer and reports the new state in a toast.
		shadowOf(mMain).clickMenuItem(R.id.action_traffic);
		assertTrue(mMap.isTrafficEnabled());
		assertEquals("Traffic shown", ShadowToast.getTextOfLatestToast());
		shadowOf(mMain).clickMenuItem(R.id.action_traffic);
		assertFalse(mMap.isTrafficEnabled());
	}

	@Test
	public void nextBookmarkGoesToTheOnlyBookmarkInWhicheverSlot() {
		// With no bookmark stored, only a toast appears.
		shadowOf(mMain).clickMenuItem(R.id.action_bookmark);
		assertEquals("No map bookmark yet", ShadowToast.getTextOfLatestToast());
		// The bookmark is stored in slot 3 with coordinates in millionths of a degree. 22336000
		// becomes 22.336 in the camera target once next-bookmark moves there.
		TrafficImageNewsActivity.getDataStorageInstance().updateMapBookmark(
				new MapBookmark(3, "Home", 16, 22336000, 114201000));
		shadowOf(mMain).clickMenuItem(R.id.action_bookmark);
		assertEquals(new LatLng(22.336, 114.201), mMap.getCameraPosition().target);
		assertEquals("Next bookmark-Home", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addBookmarkPassesTheMapPositionAndReloadRefreshes() {
		// Zoom 15.7 is passed as 15, and latitude 22.302675 as 22302675, the same millionths form
		// that bookmarks use.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.302675, 114.17404), 15.7f));
		shadowOf(mMain).clickMenuItem(R.id.action_addbookmark);
		Intent add = shadowOf(mMain).getNextStartedActivity();
		assertEquals(ConfigureActivity3.class.getName(), add.getComponent().getClassName());
		assertEquals("add", add.getStringExtra("mode"));
		assertEquals(15, add.getIntExtra("zoomlevel", 0));
		assertEquals(22302675, add.getIntExtra("latitude", 0));

		ServiceDataLoaderImpl loader = AppHost.served(ServiceDataLoaderImpl.class);
		// Reload starts a journey refresh and opens no activity.
		shadowOf(mMain).clickMenuItem(R.id.action_reload);
		assertTrue(loader.isRefreshingData(ServiceDataLoaderImpl.DATA_TYPE_JOURNEY));
		assertNull(shadowOf(mMain).getNextStartedActivity());
	}
}
