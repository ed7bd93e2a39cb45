package com.jalrarex.trafficSpotHK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	@Test
	public void startShowsFivePagesAndFillsTheLinkTable() throws Exception {
		final TrafficImageNewsActivity activity = Robolectric.buildActivity(TrafficImageNewsActivity.class).setup().get();
		assertTrue(AppHost.loopUntil(() -> activity.getSupportActionBar().getTabCount() == 5));
		assertEquals("Snapshots", activity.getSupportActionBar().getTabAt(0).getText());
		assertEquals(3, TrafficImageNewsActivity.getDataStorageInstance().getImageLinkMap().size());
	}
}
