/*
 * Drives readers, storage, a map overlay, the session store and the snapshots page directly under
 * Robolectric, without launching the main screen. Before each test, setUp starts the host and
 * builds a bare Activity to pass where an activity is needed. Several tests share
 * shippedImageList, which parses the bundled imagelocation resource, so the image list, the
 * location map and the grid all come from one file. The other tests chain a reader into a lookup
 * and then into a consumer: a CSV dictionary with speed items, or a journey dictionary with
 * journey times feeding an overlay that draws on a GoogleMap.
 */
package com.jalrarex.trafficSpotHK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalrarex.facebook.SessionStore;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceDataLoaderImpl;
import com.jalrarex.trafficSpotHK.dataReader.ImageListReaderImpl;
import com.jalrarex.trafficSpotHK.dataReader.ImageLocationReader;
import com.jalrarex.trafficSpotHK.dataReader.JourneyDictionary;
import com.jalrarex.trafficSpotHK.dataReader.JourneyLookUp;
import com.jalrarex.trafficSpotHK.dataReader.JourneyTimeReader;
import com.jalrarex.trafficSpotHK.dataReader.LinkTree;
import com.jalrarex.trafficSpotHK.dataReader.MapLocationDictionary;
import com.jalrarex.trafficSpotHK.dataReader.MapLocationLookup;
import com.jalrarex.trafficSpotHK.dataReader.SpeedMapReader;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;
import com.jalrarex.trafficSpotHK.mapOverlays.MapJourneyOverlay;
import com.jalrarex.trafficSpotHK.pagerView.PagerViewSnapshots;

import feeds.FeedServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Library calls that nothing in the app calls yet, each still working when called. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private Context mContext;
	private Activity mActivity;

	@Before
	public void setUp() throws Exception {
		// The host is started before the context and activity are taken, so every test begins from
		// the same started application.
		AppHost.start();
		mContext = RuntimeEnvironment.getApplication();
		// The Activity is taken after setup has run its lifecycle, and DataStorage and the loader
		// receive it as their activity argument.
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * openRawResource opens a new stream on every call, so each caller parses the resource afresh
	 * rather than sharing a consumed stream.
	 */
	private List<LinkTree> shippedImageList() {
		return new ImageListReaderImpl(mContext).readImageListFromStream(mContext.getResources().openRawResource(R.raw.imagelocation));
	}

	/**
	 * The check passes only when verifyLinkMatch throws with exactly this message. A normal return
	 * of true or false reaches the AssertionError, and the catch cannot swallow that because
	 * AssertionError is an Error, not an Exception.
	 */
	private void assertRejected(DataStorage storage, Map<String, LatLng> locations, List<LinkTree> links) {
		try {
			storage.verifyLinkMatch(locations, links);
			throw new AssertionError("a key without its match passed");
		} catch (Exception expected) {
			assertEquals("key is not found on locList", expected.getMessage());
		}
	}

	@Test
	public void verifyLinkMatchAcceptsTheShippedListsAndRejectsAMissingKey() throws Exception {
		DataStorage storage = new DataStorage(mActivity, mContext);
		Map<String, LatLng> locations = new ImageLocationReader(mContext.getResources().openRawResource(R.raw.imagelocation)).getMap();
		List<LinkTree> links = shippedImageList();
		// Both sides come from the same imagelocation resource, so every key matches and the check
		// returns true.
		assertTrue(storage.verifyLinkMatch(locations, links));
		// A location key that appears in no image entry must also be rejected, so the check
		// compares in both directions.
		locations.put("X999F", new LatLng(22.3, 114.2));
		assertRejected(storage, locations, links);
		// Removing the extra key restores the matched state, so the next rejection comes only from
		// the list side.
		locations.remove("X999F");
		// An image key with no location, the last leaf of the list.
		List<LinkTree> lastArea = links.get(links.size() - 1).getChildNode();
		// Removing that leaf's key from the map leaves the list holding a key the map lacks.
		locations.remove(lastArea.get(lastArea.size() - 1).getKey());
		assertRejected(storage, locations, links);
	}

	@Test
	public void csvRoutesPairWithSpeedItems() {
		// Each point is longitude,latitude,altitude, as the asserts below show, with the first
		// value going to longitude. The data has a two-point route, a blank line, a one-point
		// route and a line with no coordinates at all.
		String csv = "3001-30020 114.17251,22.29852,0 114.18,22.31,0\n\n4010-40200 114.10,22.36,0\nshort\n";
		MapLocationDictionary dictionary = new MapLocationDictionary(new ByteArrayInputStream(csv.getBytes()));
		assertEquals(2, dictionary.getRouteById("3001-30020").size());
		assertEquals(22.29852, dictionary.getRouteById("3001-30020").get(0).latitude, 1e-5);
		assertEquals(114.17251, dictionary.getRouteById("3001-30020").get(0).longitude, 1e-5);
		// The line with no coordinates produces no route, and the blank line is skipped.
		assertNull(dictionary.getRouteById("short"));
		MapLocationLookup lookup = new MapLocationLookup(dictionary);
		List<SpeedMapReader.SpeedItem> speed = new SpeedMapReader().getSpeedList(DataStorage.getSpeedMapSource());
		lookup.setSpeedMapData(speed);
		// The list has four entries although the CSV names only two routes, so its length follows
		// the speed items, each paired with a dictionary route or with null.
		assertEquals(4, lookup.getLocationList().size());
		assertEquals(dictionary.getRouteById("3001-30020"), lookup.getLocationList().get(0).mRoute);
		// The second speed item has no route in this CSV.
		assertNull(lookup.getLocationList().get(1).mRoute);
		// A row needs at least two points.
		assertNull(lookup.getLocationList().get(2).mRoute);
	}

	@Test
	public void journeyOverlayDrawsAMarkerPerPlaceWithItsTimes() {
		GoogleMap map = new GoogleMap();
		MapJourneyOverlay overlay = new MapJourneyOverlay(R.drawable.ic_mapmarker, mContext, map);
		JourneyLookUp lookUp = new JourneyLookUp();
		// The test sets the dictionary from the journeylist resource first, then the times read
		// from DataStorage's journey source.
		lookUp.setDictionary(new JourneyDictionary(mContext, mContext.getResources().openRawResource(R.raw.journeylist)));
		lookUp.setData(new JourneyTimeReader().getJourneyTime(DataStorage.getJourneyTimeSource()));
		overlay.setLookup(lookUp);
		overlay.setLastUpdateTime(Calendar.getInstance());
		// drawMarker runs only after the overlay has both the lookup and an update time.
		overlay.drawMarker();
		// Seven markers are drawn, one per place in journeylist.
		assertEquals(7, map.getMarkers().size());
		// Each destination line in a snippet is opened by CR LF, so the Causeway Bay snippet
		// starts with a line break before its first time.
		for (Marker marker : map.getMarkers())
			if ("Causeway Bay".equals(marker.getTitle()))
				assertTrue(marker.getSnippet(), marker.getSnippet().startsWith(
						"\r\nto the exit of the Cross Harbour Tunnel : 9 min\r\nto the exit of the Eastern Harbour Crossing : 11 min"));
		// notifyDataSetChanged leaves the map with no markers straight away, before any redraw.
		overlay.notifyDataSetChanged();
		assertTrue(map.getMarkers().isEmpty());
	}

	@Test
	public void sessionStoreSavesRestoresAndClearsASession() throws Exception {
		Facebook session = new Facebook("app");
		session.setAccessToken("token");
		// The expiry is set one minute ahead, so the saved session is still valid when it is
		// restored.
		session.setAccessExpires(System.currentTimeMillis() + 60000);
		assertTrue(SessionStore.save(session, mContext));
		Facebook restored = new Facebook("app");
		assertTrue(SessionStore.restore(restored, mContext));
		assertEquals("token", restored.getAccessToken());
		SessionStore.clear(mContext);
		// After clear, restore reports false even for a fresh session object.
		assertFalse(SessionStore.restore(new Facebook("app"), mContext));
	}

	@Test
	public void theImageListIsReadFromAUrl() throws Exception {
		File root = Files.createTempDirectory("imagelist").toFile();
		// The file sits under a folder named after the host in the URL read below, and the server
		// is started on that URL's port.
		File list = new File(root, "127.0.0.1/imagelist.xml");
		list.getParentFile().mkdirs();
		Files.copy(mContext.getResources().openRawResource(R.raw.imagelocation), list.toPath());
		FeedServer.start(18090, root);
		List<LinkTree> links = new ImageListReaderImpl(mContext).readImageListFromUrl("http://127.0.0.1:18090/imagelist.xml");
		// Three top-level areas are read. The second area's second child carries the K102F
		// snapshot URL.
		assertEquals(3, links.size());
		assertEquals("Kowloon", links.get(1).getName(0));
		assertEquals("http://tdcctv.data.one.gov.hk/K102F.JPG", links.get(1).getChildNode().get(1).getUrl());
	}

	@Test
	public void snapshotsPageShowsLoadedAndUnsetTiles() throws Exception {
		DataStorage storage = new DataStorage(mActivity, mContext);
		storage.imageLinkMapInsert(shippedImageList());
		// Only grid slot 0 is configured, with N102F. Slot 1 stays unset for the second tile.
		storage.setGridConfigure(0, "N102F");
		final ServiceDataLoaderImpl loader = Robolectric.setupService(ServiceDataLoaderImpl.class);
		// mountService hands the created service its activity, context and storage before any
		// image is requested.
		loader.mountService(mActivity, mContext, storage);
		// The loop waits until getImage returns the N102F image, so the first tile can show a
		// drawable when its view is built.
		assertTrue(AppHost.loopUntil(() -> loader.getImage("http://tdcctv.data.one.gov.hk/N102F.JPG") != null));

		PagerViewSnapshots page = new PagerViewSnapshots(mActivity, loader, new Handler(Looper.getMainLooper()), storage);
		GridView grid = ((PullToRefreshGridView) page.getPagerView().findViewById(R.id.pullToRefresh)).getAdapterView();
		View loaded = grid.getAdapter().getView(0, null, grid);
		assertNotNull(((ImageView) loaded.findViewById(R.id.griditem_imageView)).getDrawable());
		assertEquals("Tuen Mun Road near Ting Kau", ((TextView) loaded.findViewById(R.id.griditem_textViewTitle)).getText());
		// Slot 1 was never configured, so its tile shows the unset title instead of a place.
		View unset = grid.getAdapter().getView(1, null, grid);
		assertEquals("Not yet set up", ((TextView) unset.findViewById(R.id.griditem_textViewTitle)).getText());
	}
}
