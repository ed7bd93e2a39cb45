/*
 * Drives the settings tab of the main screen and the screens its entries start. Each test first
 * launches the main activity into mMain, since the open and finish helpers act on that field. open
 * taps a settings entry, checks which activity the started intent names and builds that activity
 * from the same intent. finish hands the screen's result code and data back to the main screen.
 * Each test then checks both storage or preferences and what the main screen shows afterwards, so
 * every flow is followed from the tap through storage to the redrawn tabs, grid or bookmark list.
 */
package com.jalrarex.trafficSpotHK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalrarex.trafficSpotHK.common.MultiLangString;
import com.jalrarex.trafficSpotHK.dataLoader.GridContainer;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceDataLoaderImpl;
import com.jalrarex.trafficSpotHK.dataReader.LinkTree;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;
import com.jalrarex.trafficSpotHK.dataStorage.MapBookmark;
import com.jalrarex.trafficSpotHK.preference.Preference;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings page and the three screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Main activity of the current test; it must be set before open or finish is called, since
	 * both act on it.
	 */
	private TrafficImageNewsActivity mMain;

	/** Taps entry pos of the settings page and starts the screen it asks for. */
	private <T extends android.app.Activity> ActivityController<T> open(int pos, Class<T> type) {
		// Tab 4 is the settings tab, as StartTest checks by its title; selecting it puts listView
		// into the layout.
		mMain.getSupportActionBar().getTabAt(4).select();
		ListView list = (ListView) mMain.findViewById(R.id.listView);
		// The row view is taken straight from the adapter, so the click works even before the list
		// has laid out its children.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		Intent intent = shadowOf(mMain).getNextStartedActivity();
		// Fails early if the entry started some other screen, before the wrong class gets built.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the captured intent gives the new screen the same extras the main screen
		// sent.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		// Runs what the new screen queued on the main looper while starting, so its views are
		// settled when the controller is returned.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return controller;
	}

	/** The screen's result handed back to the main screen, as Android does when it finishes. */
	private void finish(android.app.Activity screen) {
		screen.finish();
		// receiveResult delivers the result code and data to the main activity as the answer to
		// the launch of this screen's class, which Android does on a device when a started screen
		// finishes.
		shadowOf(mMain).receiveResult(new Intent(screen, screen.getClass()), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	@Test
	public void settingsPageListsItsFourScreens() throws Exception {
		mMain = AppHost.launch();
		mMain.getSupportActionBar().getTabAt(4).select();
		ListView list = (ListView) mMain.findViewById(R.id.listView);
		// Four entries; across these tests, positions 0 to 3 open ConfigureActivity,
		// ConfigureActivity2, ConfigureActivity3 and AboutActivity.
		assertEquals(4, list.getCount());
		open(3, AboutActivity.class);
	}

	@Test
	public void configureSavesEachSpinnerAndTheImageCountReachesTheGrid() throws Exception {
		mMain = AppHost.launch();
		ConfigureActivity configure = open(0, ConfigureActivity.class).get();
		((Spinner) configure.findViewById(R.id.spinner3)).setSelection(2);
		((Spinner) configure.findViewById(R.id.spinner1)).setSelection(4);
		((Spinner) configure.findViewById(R.id.spinner6)).setSelection(2);
		// Spinner listeners are called only after the new selection is laid out, so the main
		// looper runs before the stored preferences are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Preference preference = new Preference(RuntimeEnvironment.getApplication());
		// Position 2 of spinner3 stores an image count of 8, while SnapshotGridTest sees 6 tiles
		// by default, so the grid count checked below proves the change reached the grid.
		assertEquals(8, preference.getImageCount());
		assertEquals("10 min", ((Spinner) configure.findViewById(R.id.spinner1)).getSelectedItem());
		// Position 4 reads "10 min" and is stored in seconds: 10 × 60 = 600.
		assertEquals(600, preference.getImageNewsRefreshRate());
		assertEquals(Preference.SPEED_TYPE_GOOGLE, preference.getSpeedType());
		finish(configure);
		// The result code is a set of bit flags; masking with the snapshot-count flag checks that
		// this bit is set, whatever other bits are also set.
		assertEquals(ConfigureActivity.RESULT_SNAPSHOTCOUNT_CHANGED,
				shadowOf(configure).getResultCode() & ConfigureActivity.RESULT_SNAPSHOTCOUNT_CHANGED);
		GridView grid = ((PullToRefreshGridView) mMain.findViewById(R.id.pullToRefresh)).getAdapterView();
		assertEquals(8, grid.getCount());
	}

	@Test
	public void aLanguageChangeRebuildsThePagesAndLoadsTheChineseNews() throws Exception {
		mMain = AppHost.launch();
		ConfigureActivity configure = open(0, ConfigureActivity.class).get();
		((Spinner) configure.findViewById(R.id.spinner5)).setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		finish(configure);
		// Position 1 of spinner5 switches the language; a first tab titled 快拍 shows the tabs were
		// built again once the result came back.
		assertEquals("快拍", mMain.getSupportActionBar().getTabAt(0).getText());
		android.support.v4.app.Fragment page = null;
		for (android.support.v4.app.Fragment f : mMain.getSupportFragmentManager().getFragments())
			if (f instanceof com.jalrarex.trafficSpotHK.fragment.FragmentNews)
				page = f;
		// The news page is found among the fragments by its type, and its first ListView holds the
		// news; an adapter count of 3 shows the news was loaded again.
		final ListView news = Screen.views(page.getView(), ListView.class).get(0);
		assertTrue(AppHost.loopUntil(() -> news.getAdapter().getCount() == 3));
	}

	@Test
	public void aNewRateFromConfigureReachesTheRunningSchedule() throws Exception {
		// Updates allowed at any hour, speed map every five minutes.
		Preference preference = new Preference(RuntimeEnvironment.getApplication());
		preference.setAutoUpdate(0);
		preference.setSpeedMapRefreshRate(300);
		mMain = AppHost.launch();
		// served gives the running loader service, so its last-update times can be read directly.
		ServiceDataLoaderImpl loader = AppHost.served(ServiceDataLoaderImpl.class);
		AppHost.loopUntil(() -> loader.getJourneyLastUpdateTime() != null);
		// The first journey load is awaited and its Calendar kept, so any later reload can be
		// detected.
		final Calendar journeyLoaded = loader.getJourneyLastUpdateTime();
		// "Never" for the speed map and for images, news and journey times.
		ConfigureActivity configure = open(0, ConfigureActivity.class).get();
		((Spinner) configure.findViewById(R.id.spinner2)).setSelection(0);
		((Spinner) configure.findViewById(R.id.spinner1)).setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		finish(configure);
		// Ten minutes is twice the 300-second speed map rate set above, so under the old schedule
		// at least one update would have fallen due.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		// The wait ends as soon as either load happens; the asserts that follow show that neither
		// did.
		AppHost.loopUntil(() -> loader.getSpeedMapLastUpdateTime() != null || loader.getJourneyLastUpdateTime() != journeyLoaded);
		assertNull(loader.getSpeedMapLastUpdateTime());
		// assertSame compares identity, so a reload that stores a new Calendar fails here even if
		// its time were equal.
		assertSame(journeyLoaded, loader.getJourneyLastUpdateTime());
	}

	@Test
	public void gridEditorSetsAndClearsATileAndPreviewsAPlace() throws Exception {
		mMain = AppHost.launch();
		ConfigureActivity2 editor = open(1, ConfigureActivity2.class).get();
		Spinner area = (Spinner) editor.findViewById(R.id.spinner1);
		Spinner place = (Spinner) editor.findViewById(R.id.spinner2);
		// Area 0 is Hong Kong Island. Area 1 lists the Cross Harbour Tunnel plaza first, and its
		// place 1 is the one later saved to tiles.
		assertEquals("Hong Kong Island", area.getItemAtPosition(0).toString());
		area.setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Cross Harbour Tunnel Kowloon toll plaza", place.getItemAtPosition(0).toString());
		place.setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		ListView rows = (ListView) editor.findViewById(R.id.listView);
		// Tapping a row opens the quick action popup. As the storage checks show, action 0 writes
		// the chosen place into that grid tile and action 1 clears it.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Screen.tapQuickAction(0);
		DataStorage storage = TrafficImageNewsActivity.getDataStorageInstance();
		assertEquals("Gascoigne Road flyover", storage.getGridConfigure().get(0).getTitle());
		// The row's own text changes too, so the list shows the new storage without being
		// reopened.
		assertEquals("Gascoigne Road flyover", ((TextView) rows.getChildAt(0).findViewById(R.id.details)).getText());
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Screen.tapQuickAction(0);
		// Row 1 gets the same place and row 0 is then cleared, leaving tile 1 as the only tile
		// set.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Screen.tapQuickAction(1);
		assertNull(storage.getGridConfigure().get(0).getUrl());

		editor.findViewById(R.id.button).performClick();
		Intent preview = shadowOf(editor).getNextStartedActivity();
		// The preview button uses the place still chosen in the spinners and passes its image URL
		// in the url extra.
		assertEquals("http://tdcctv.data.one.gov.hk/K102F.JPG", preview.getStringExtra("url"));

		finish(editor);
		mMain.getSupportActionBar().getTabAt(0).select();
		final GridView grid = ((PullToRefreshGridView) mMain.findViewById(R.id.pullToRefresh)).getAdapterView();
		// After the result reaches the main screen, tile 1 shows the place and tile 0 is back to
		// the unset text.
		assertTrue(AppHost.loopUntil(() -> grid.getChildAt(1) != null && "Gascoigne Road flyover".equals(
				((TextView) grid.getChildAt(1).findViewById(R.id.griditem_textViewTitle)).getText().toString())));
		assertEquals("Not yet set up", ((TextView) grid.getChildAt(0).findViewById(R.id.griditem_textViewTitle)).getText());
		// The saved grid reads back with the cleared tile unset.
		GridContainer saved = new DataStorage(mMain, mMain.getApplicationContext()).getGridConfigure();
		assertNull(saved.get(0).getUrl());
		assertEquals("Gascoigne Road flyover", saved.get(1).getTitle());
	}

	@Test
	public void gridEditorDoesNothingForAnAreaWithoutPlaces() throws Exception {
		mMain = AppHost.launch();
		MultiLangString name = new MultiLangString(mMain);
		name.setString(0, "New Territories");
		name.setString(1, "新界");
		// An area with no child places lands at position 3, after the three areas from the link
		// list, so it offers nothing to pick.
		TrafficImageNewsActivity.getDataStorageInstance().imageLinkMapInsert(
				java.util.Arrays.asList(new LinkTree(mMain, "NT", "", name, 900)));
		ConfigureActivity2 editor = open(1, ConfigureActivity2.class).get();
		Spinner area = (Spinner) editor.findViewById(R.id.spinner1);
		area.setSelection(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("New Territories", area.getSelectedItem());

		ListView rows = (ListView) editor.findViewById(R.id.listView);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Screen.tapQuickAction(0);
		// With no place to pick, the set action leaves tile 0 unset and the preview button starts
		// no screen.
		assertNull(TrafficImageNewsActivity.getDataStorageInstance().getGridConfigure().get(0).getUrl());
		editor.findViewById(R.id.button).performClick();
		assertNull(shadowOf(editor).getNextStartedActivity());
	}

	/**
	 * Types a name into the latest dialog's editText1 and presses button1; this is the naming step
	 * used both when adding and when renaming.
	 */
	private void nameInDialog(String name) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText(name);
		dialog.findViewById(R.id.button1).performClick();
	}

	@Test
	public void bookmarksAreAddedFromTheMapThenRenamedAndCleared() throws Exception {
		mMain = AppHost.launch();
		// The screen is started directly in add mode, as the map page would start it. The centre
		// is given in millionths of a degree, so 22302675 reads back as 22.302675.
		Intent add = new Intent(mMain, ConfigureActivity3.class).putExtra("mode", "add").putExtra("zoomlevel", 15)
				.putExtra("latitude", 22302675).putExtra("longitude", 114174040);
		ConfigureActivity3 adding = Robolectric.buildActivity(ConfigureActivity3.class, add).setup().get();
		ListView slots = (ListView) adding.findViewById(R.id.listView);
		slots.performItemClick(slots.getChildAt(2), 2, 2);
		nameInDialog("Office");
		// Naming a slot in add mode finishes the screen at once.
		assertTrue(adding.isFinishing());
		DataStorage storage = TrafficImageNewsActivity.getDataStorageInstance();
		MapBookmark office = storage.getMapBookmark(2);
		assertEquals("Office", office.mTitle);
		assertEquals(22.302675, office.mMapCenter.latitude, 1e-9);

		ConfigureActivity3 editing = open(2, ConfigureActivity3.class).get();
		slots = (ListView) editing.findViewById(R.id.listView);
		assertEquals("Office", ((TextView) slots.getChildAt(2).findViewById(R.id.details)).getText());
		slots.performItemClick(slots.getChildAt(0), 0, 0);
		// Empty slot 0 cannot be filled from this screen; tapping it only shows a hint toast.
		assertEquals("Add bookmarks from the map page", ShadowToast.getTextOfLatestToast());
		slots.performItemClick(slots.getChildAt(2), 2, 2);
		Screen.tapQuickAction(0);
		nameInDialog("Work");
		assertEquals("Work", storage.getMapBookmark(2).mTitle);
		// Renaming keeps the zoom level that was stored when the bookmark was added.
		assertEquals(15, storage.getMapBookmark(2).mZoomLevel);
		slots.performItemClick(slots.getChildAt(2), 2, 2);
		Screen.tapQuickAction(1);
		// Quick action 1 removes the bookmark, so the slot reads back as null.
		assertNull(storage.getMapBookmark(2));
	}
}
