package com.jalrarex.trafficSpotHK;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.jalrarex.trafficSpotHK.dataLoader.ServiceDataLoaderImpl;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceNewsLoaderImpl;

import feeds.FeedServer;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part that Robolectric does not do: the feed server on the proxy port, each bound
 * service created once and handed to whoever binds it, and the main looper run while the loader
 * threads fetch.
 */
public final class AppHost {
	private static final Map<Class<?>, Service> SERVED = new HashMap<Class<?>, Service>();
	private static boolean sFeedsStarted = false;

	/** The feed server, started once, and both loaders served anew, as at a new start of the app. */
	public static synchronized void start() throws Exception {
		if (!sFeedsStarted) {
			FeedServer.start(Integer.getInteger("http.proxyPort", FeedServer.DEFAULT_PORT), new File("stubs/feeds/data"));
			sFeedsStarted = true;
		}
		serve(ServiceDataLoaderImpl.class);
		serve(ServiceNewsLoaderImpl.class);
	}

	/** The instance of the service of this type that binding hands over now. */
	public static <T extends Service> T served(Class<T> type) {
		return type.cast(SERVED.get(type));
	}

	/** From now on, binding the service of this type hands over one new instance of it. */
	public static <T extends Service> T serve(Class<T> type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), type);
		T service = Robolectric.setupService(type);
		SERVED.put(type, service);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, name,
				service.onBind(intent));
		return service;
	}

	/** Starts the app as its launcher does and waits until its pages are built. */
	public static TrafficImageNewsActivity launch() throws Exception {
		start();
		final TrafficImageNewsActivity activity = Robolectric.buildActivity(TrafficImageNewsActivity.class).setup().get();
		loopUntil(() -> activity.getSupportActionBar().getTabCount() == 5);
		return activity;
	}

	/**
	 * Runs the main looper, its clock advancing as the real one does (for animations), until the
	 * condition holds; false after ten seconds without it.
	 */
	public static boolean loopUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return true;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}
}
