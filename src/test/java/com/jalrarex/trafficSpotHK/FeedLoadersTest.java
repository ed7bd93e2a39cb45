/*
 * Each test asks a real loader for one feed through a listener keyed by a string, runs the main
 * looper with AppHost.loopUntil until mHandler has stored a reply under that key, and checks the
 * parsed values against the feed server's data. The data loader is set up fresh before each test,
 * and the news tests make their own news loader. All tests run under a zh resource configuration.
 */
package com.jalrarex.trafficSpotHK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalrarex.trafficSpotHK.dataLoader.ServiceDataLoaderImpl;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceNewsLoaderImpl;
import com.jalrarex.trafficSpotHK.dataReader.JourneyTimeReader;
import com.jalrarex.trafficSpotHK.dataReader.NewsReader;
import com.jalrarex.trafficSpotHK.dataReader.SpeedMapReader;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Each feed read through its loader from the feed server, as the app reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class FeedLoadersTest {
	/**
	 * Reply payloads keyed by the user data each request passed in; mHandler fills it on the main
	 * thread.
	 */
	private final Map<Object, Object> mReplies = new HashMap<Object, Object>();
	/**
	 * Each reply type carries its key in mUserData and its payload in mData, or in mDrawable for
	 * images; returning true marks the message handled.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper(), (Message msg) -> {
		if (msg.obj instanceof ServiceDataLoaderImpl.JourneyReplyMessage)
			mReplies.put(((ServiceDataLoaderImpl.JourneyReplyMessage) msg.obj).mUserData,
					((ServiceDataLoaderImpl.JourneyReplyMessage) msg.obj).mData);
		else if (msg.obj instanceof ServiceDataLoaderImpl.SpeedMapReplyMessage)
			mReplies.put(((ServiceDataLoaderImpl.SpeedMapReplyMessage) msg.obj).mUserData,
					((ServiceDataLoaderImpl.SpeedMapReplyMessage) msg.obj).mData);
		else if (msg.obj instanceof ServiceDataLoaderImpl.ImageReplyMessage)
			mReplies.put(((ServiceDataLoaderImpl.ImageReplyMessage) msg.obj).mUserData,
					((ServiceDataLoaderImpl.ImageReplyMessage) msg.obj).mDrawable);
		else if (msg.obj instanceof ServiceNewsLoaderImpl.NewsReplyMessage)
			mReplies.put(((ServiceNewsLoaderImpl.NewsReplyMessage) msg.obj).mUserData,
					((ServiceNewsLoaderImpl.NewsReplyMessage) msg.obj).mData);
		return true;
	});
	private ServiceDataLoaderImpl mLoader;

	@Before
	public void mountLoader() throws Exception {
		AppHost.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A new loader for each test, apart from the ones AppHost serves for binding; it is
		// mounted with a plain activity and its own DataStorage.
		mLoader = Robolectric.setupService(ServiceDataLoaderImpl.class);
		mLoader.mountService(activity, RuntimeEnvironment.getApplication(),
				new DataStorage(activity, RuntimeEnvironment.getApplication()));
	}

	@SuppressWarnings("unchecked")
	private <T> T reply(String key) throws Exception {
		// Fails the test if no reply arrives within loopUntil's ten seconds; the unchecked cast
		// yields whatever type the caller assigns the result to.
		assertTrue(AppHost.loopUntil(() -> mReplies.get(key) != null));
		return (T) mReplies.get(key);
	}

	@Test
	public void journeyTimesArriveWithTheirColours() throws Exception {
		mLoader.addJourneyTimeListener(DataStorage.getJourneyTimeSource(), mHandler, "journey");
		List<JourneyTimeReader.JourneyTime> times = reply("journey");
		assertEquals(24, times.size());
		JourneyTimeReader.JourneyTime first = times.get(0);
		assertEquals("H1", first.mId);
		assertEquals("CH", first.mDestination);
		assertEquals(12, first.mData);
		assertEquals(JourneyTimeReader.TYPE_TIME, first.mType);
		// The first three rows carry the three colours as opaque ARGB values: green, yellow, then
		// red.
		assertEquals(0xFF00FF00, first.mColor);
		assertEquals(0xFFFFFF00, times.get(1).mColor);
		assertEquals(0xFFFF0000, times.get(2).mColor);
		// The parsed date is formatted in the JVM's default time zone.
		assertEquals("2026-12-16 08:15:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(first.mDate));
	}

	@Test
	public void speedMapItemsArriveWithTheirLevels() throws Exception {
		mLoader.addSpeedMapListener(DataStorage.getSpeedMapSource(), mHandler, "speed");
		// Unlike the journey test, this one requests the speed map with performRefreshData after
		// adding the listener.
		mLoader.performRefreshData(ServiceDataLoaderImpl.DATA_TYPE_SPEEDMAP);
		List<SpeedMapReader.SpeedItem> items = reply("speed");
		assertEquals(4, items.size());
		assertEquals("3001-30020", items.get(0).mId);
		assertEquals(SpeedMapReader.TRAFFIC_GOOD, items.get(0).mLevel);
		assertEquals(SpeedMapReader.TRAFFIC_AVERAGE, items.get(1).mLevel);
		assertEquals(SpeedMapReader.TRAFFIC_BAD, items.get(2).mLevel);
		assertEquals(12, items.get(2).mSpeed);
		// The loader keeps the last list, which must equal the one sent in the reply.
		assertEquals(items, mLoader.getSpeedList());
	}

	@Test
	public void aCameraImageArrivesAsADrawable() throws Exception {
		mLoader.addImageListener("http://tdcctv.data.one.gov.hk/N101F.JPG", mHandler, "image", true);
		android.graphics.drawable.Drawable image = reply("image");
		// The drawable's intrinsic size is that of the served image, 64 by 48.
		assertEquals(64, image.getIntrinsicWidth());
		assertEquals(48, image.getIntrinsicHeight());
	}

	@Test
	public void newsItemsArriveWithTheirDates() throws Exception {
		ServiceNewsLoaderImpl news = Robolectric.setupService(ServiceNewsLoaderImpl.class);
		String url = DataStorage.getInstanceNewsSource(RuntimeEnvironment.getApplication()).get(0);
		// Here the listener is added before mountService, the reverse of the order used in
		// mountLoader.
		news.addNewsListListener(url, mHandler, "news");
		news.mountService(RuntimeEnvironment.getApplication());
		List<NewsReader.NewsItem> items = reply("news");
		assertEquals(3, items.size());
		assertEquals("2026-12-16 07:58", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(items.get(1).mDate));
		assertEquals("獅子山隧道往九龍方向有車輛故障，一條行車線封閉。", items.get(1).mNews);
	}

	@Test
	public void aNewsLoaderStoppedWhileLoadingLoadsAgainWhenMounted() throws Exception {
		ServiceNewsLoaderImpl news = Robolectric.setupService(ServiceNewsLoaderImpl.class);
		news.mountService(RuntimeEnvironment.getApplication());
		// Stopping mid-load must leave the news type not refreshing, so the later mount starts a
		// new load.
		news.onDestroy();
		assertFalse(news.isRefreshingData(ServiceNewsLoaderImpl.DATA_TYPE_NEWS));
		news.addNewsListListener(DataStorage.getInstanceNewsSource(RuntimeEnvironment.getApplication()).get(0),
				mHandler, "news");
		news.mountService(RuntimeEnvironment.getApplication());
		// The explicit type argument is needed because reply's result goes straight into size().
		assertEquals(3, this.<List<NewsReader.NewsItem>>reply("news").size());
	}

	@Test
	public void anUnknownPathIsNoData() {
		// Both readers return empty lists, not errors, for paths that serve nothing.
		assertTrue(new JourneyTimeReader().getJourneyTime("http://data.one.gov.hk/others/td/none.xml").isEmpty());
		assertTrue(new NewsReader().getNewsList("http://programme.rthk.org.hk/none.php").isEmpty());
	}
}
