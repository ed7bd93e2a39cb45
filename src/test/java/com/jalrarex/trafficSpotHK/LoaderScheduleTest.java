/*
 * Checks that the data and news loaders reload by themselves on their timers while the app runs
 * with Chinese resources. The refresh preferences are written before launch, and the main looper's
 * clock is then advanced past each rate.
 */
package com.jalrarex.trafficSpotHK;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalrarex.trafficSpotHK.dataLoader.ServiceDataLoaderImpl;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceNewsLoaderImpl;
import com.jalrarex.trafficSpotHK.preference.Preference;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The loaders' own schedules, running in the background of the app in Chinese. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class LoaderScheduleTest {
	@Test
	public void bothLoadersLoadAgainWhenTheirCheckerFires() throws Exception {
		Preference preference = new Preference(RuntimeEnvironment.getApplication());
		// These are written before AppHost.launch so the loaders start with them. The idle times
		// below are chosen around them: 140 seconds passes 120, and 180 more brings the total to
		// 320, past 300.
		preference.setAutoUpdate(0);
		preference.setImageNewsRefreshRate(120);
		preference.setSpeedMapRefreshRate(300);
		AppHost.launch();
		final ServiceDataLoaderImpl data = AppHost.served(ServiceDataLoaderImpl.class);
		final ServiceNewsLoaderImpl news = AppHost.served(ServiceNewsLoaderImpl.class);
		AppHost.loopUntil(() -> news.getNewsLastUpdateTime() != null && data.getJourneyLastUpdateTime() != null);
		final Calendar newsLoaded = news.getNewsLastUpdateTime();
		final Calendar journeyLoaded = data.getJourneyLastUpdateTime();
		// The speed map has not loaded at start. It first appears once the 300 rate has passed.
		assertNull(data.getSpeedMapLastUpdateTime());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(140));
		// != compares references, so the test counts a new Calendar instance as a reload.
		assertTrue(AppHost.loopUntil(() -> news.getNewsLastUpdateTime() != newsLoaded
				&& data.getJourneyLastUpdateTime() != journeyLoaded));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
		assertTrue(AppHost.loopUntil(() -> data.getSpeedMapLastUpdateTime() != null));
		assertNotSame(newsLoaded, news.getNewsLastUpdateTime());
	}
}
