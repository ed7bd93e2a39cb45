/*
 * Checks the first and a later launch of the main screen: five tabs, the area list filled from the
 * bundled links, a change log shown only on the first start, and the screens the menu items start.
 * It also checks that a recreated main activity builds its tabs and pages again.
 */
package com.jalrarex.trafficSpotHK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartFillsTheLinksShowsTheChangeLogOnceAndTheMenusOpenTheirScreens() throws Exception {
		TrafficImageNewsActivity activity = AppHost.launch();
		assertEquals(5, activity.getSupportActionBar().getTabCount());
		assertEquals("Snapshots", activity.getSupportActionBar().getTabAt(0).getText());
		assertEquals("Settings", activity.getSupportActionBar().getTabAt(4).getText());
		// The first start loads three top-level areas, the same count StorageRulesTest reads from
		// the raw link file.
		assertEquals(3, TrafficImageNewsActivity.getDataStorageInstance().getImageLinkMap().size());
		Dialog changeLog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) changeLog.findViewById(R.id.textView)).getText().toString().contains("Map bookmarks"));

		// Reset, so that any dialog seen afterwards could only come from the second launch.
		ShadowDialog.reset();
		activity = AppHost.launch();
		assertEquals(null, ShadowDialog.getLatestDialog());
		shadowOf(activity).clickMenuItem(R.id.action_setup);
		assertEquals(ConfigureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.action_about);
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRecreatedMainScreenBuildsItsPagesAgain() throws Exception {
		AppHost.start();
		ActivityController<TrafficImageNewsActivity> controller = Robolectric.buildActivity(TrafficImageNewsActivity.class).setup();
		// The first build is awaited, so recreate acts on a finished screen.
		AppHost.loopUntil(() -> controller.get().getSupportActionBar().getTabCount() == 5);
		controller.recreate();
		assertTrue(AppHost.loopUntil(() -> controller.get().getSupportActionBar().getTabCount() == 5));
		// A count of 4 would also fail if the pages were added again on top of those restored by
		// recreation.
		assertEquals(4, controller.get().getSupportFragmentManager().getFragments().size());
	}
}
