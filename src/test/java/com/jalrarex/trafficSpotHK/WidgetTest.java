/*
 * Drives the news widget with the app in Chinese. Before each test, the app host and RemoteService
 * are started, the provider's binding is cleared and one widget is placed; the tests then read
 * texts from the widget's views. Steps reach RemoteService either through widget taps, which idle
 * the main looper, or through requestUpdate on the static NewsWidgetProvider.mService. enable
 * sends the enabled broadcast, after which the items appear.
 */
package com.jalrarex.trafficSpotHK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrarex.trafficSpotHK.remoteService.IRemoteService;
import com.jalrarex.trafficSpotHK.remoteService.RemoteService;
import com.jalrarex.trafficSpotHK.widget.NewsWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** A news widget placed on the home screen of a phone in Chinese, where the news has its source. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class WidgetTest {
	private ShadowAppWidgetManager mManager;
	private int mWidget;

	@Before
	public void placeWidget() throws Exception {
		AppHost.start();
		AppHost.serve(RemoteService.class);
		// A new process: no binding left from before.
		new NewsWidgetProvider().unbindService(RuntimeEnvironment.getApplication());
		mManager = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		mWidget = mManager.createWidget(NewsWidgetProvider.class, R.layout.newswidget);
	}

	private String text(int id) {
		View view = mManager.getViewFor(mWidget).findViewById(id);
		// Hidden views read as null, so expecting null text means the view is not shown.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	private void tap(int id) {
		mManager.getViewFor(mWidget).findViewById(id).performClick();
		// Runs the click's queued work so the views show the step before they are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void enable() throws Exception {
		mManager.getAppWidgetProviderFor(mWidget).onReceive(RuntimeEnvironment.getApplication(),
				new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
	}

	@Test
	public void loadingThenItemsStepThroughNextPreviousHeadAndReload() throws Exception {
		// Before enable, the widget shows only its progress bar.
		assertEquals(View.VISIBLE, mManager.getViewFor(mWidget).findViewById(R.id.progressBar).getVisibility());
		assertEquals(null, text(R.id.textView3));
		enable();
		// Three items, with the first shown and its position text reading 1 / 3.
		assertTrue(AppHost.loopUntil(() -> "1 / 3".equals(text(R.id.textView2))));
		assertEquals("紅磡海底隧道九龍入口交通繁忙，車龍伸延至漆咸道北。", text(R.id.textView3));
		// The previous arrow, imageView2, is hidden on the first item.
		assertEquals(View.INVISIBLE, mManager.getViewFor(mWidget).findViewById(R.id.imageView2).getVisibility());

		// imageView3 steps forward; two taps reach 3 / 3, where this arrow is hidden.
		tap(R.id.imageView3);
		tap(R.id.imageView3);
		assertEquals("3 / 3", text(R.id.textView2));
		assertEquals(View.INVISIBLE, mManager.getViewFor(mWidget).findViewById(R.id.imageView3).getVisibility());
		tap(R.id.imageView2);
		assertEquals("2 / 3", text(R.id.textView2));
		// imageView4 jumps from 2 / 3 back to the first item.
		tap(R.id.imageView4);
		assertEquals("1 / 3", text(R.id.textView2));

		// imageView5 reloads: the progress bar shows again until the list comes back at 1 / 3.
		tap(R.id.imageView5);
		assertEquals(View.VISIBLE, mManager.getViewFor(mWidget).findViewById(R.id.progressBar).getVisibility());
		assertTrue(AppHost.loopUntil(() -> "1 / 3".equals(text(R.id.textView2))));
	}

	@Test
	public void anUpdateAfterTheProcessWasKilledBindsTheServiceAgain() throws Exception {
		// mService is static and is set once the provider has bound.
		AppHost.loopUntil(() -> NewsWidgetProvider.mService != null);
		// What a killed process loses, then the next update broadcast.
		new NewsWidgetProvider().unbindService(RuntimeEnvironment.getApplication());
		new NewsWidgetProvider().onReceive(RuntimeEnvironment.getApplication(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { mWidget }));
		// The update broadcast alone is enough to bind again.
		assertTrue(AppHost.loopUntil(() -> NewsWidgetProvider.mService != null));
	}

	@Test
	public void aReloadTapAfterTheServiceWasLostReloads() throws Exception {
		enable();
		AppHost.loopUntil(() -> "1 / 3".equals(text(R.id.textView2)));
		tap(R.id.imageView3);
		tap(R.id.imageView3);
		// The reload tap reaches a new receiver, as each broadcast does on a device.
		NewsWidgetProvider.mService = null;
		new NewsWidgetProvider().onReceive(RuntimeEnvironment.getApplication(),
				new Intent(RuntimeEnvironment.getApplication(), NewsWidgetProvider.class).putExtra(NewsWidgetProvider.RELOAD_TYPE, 0));
		assertTrue(AppHost.loopUntil(() -> "1 / 3".equals(text(R.id.textView2))));
	}

	@Test
	public void aServiceAskedAndStoppedBeforeItsLoaderConnectsLeavesTheWidgetLoading() throws Exception {
		// The service is bound and asked to step, then destroyed before its loader connects; the
		// widget must keep showing progress.
		RemoteService service = Robolectric.setupService(RemoteService.class);
		IRemoteService remote = IRemoteService.Stub.asInterface(
				service.onBind(new Intent(RuntimeEnvironment.getApplication(), RemoteService.class)));
		remote.requestUpdate(RemoteService.STEP_NEXT);
		service.onDestroy();
		assertEquals(View.VISIBLE, mManager.getViewFor(mWidget).findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void stepsPastTheListShowTheNoNewsText() throws Exception {
		enable();
		AppHost.loopUntil(() -> "1 / 3".equals(text(R.id.textView2)));
		tap(R.id.imageView3);
		// From 2 / 3, two previous steps go to 1 / 3 and then past the first item. That shows the
		// no-news text and hides the position text.
		NewsWidgetProvider.mService.requestUpdate(RemoteService.STEP_PREVIOUS);
		NewsWidgetProvider.mService.requestUpdate(RemoteService.STEP_PREVIOUS);
		assertEquals("沒有交通消息", text(R.id.textView3));
		assertEquals(null, text(R.id.textView2));
	}
}
