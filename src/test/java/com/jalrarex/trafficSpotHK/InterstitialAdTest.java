/*
 * Tests an interstitial ad's show and dismiss, and the banner check's wait for its page script.
 * Each test uses a background thread for an outside event: one advances Robolectric's system clock
 * while show blocks, the other reports a script result after a short delay.
 */
package com.jalrarex.trafficSpotHK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import hk.com.galrenix.ads.InterstitialAd;
import hk.com.galrenix.util.AdUtil;
import hk.com.galrenix.util.JavascriptInterface;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
	/**
	 * The ad's banner check waits two seconds by the device clock for a page script, which the
	 * host's web view does not run: the host's clock moves meanwhile, as a device's does.
	 */
	private static void showAndWait(InterstitialAd ad) {
		// Every 50 ms of real time moves the clock 100 ms, so the two-second wait ends after about
		// one second of real time.
		Thread clock = new Thread(() -> {
			try {
				while (true) {
					Thread.sleep(50);
					ShadowSystemClock.advanceBy(Duration.ofMillis(100));
				}
			} catch (InterruptedException e) {
			}
		});
		clock.start();
		ad.show();
		// idle runs what show posted to the main looper before the clock thread is stopped.
		shadowOf(Looper.getMainLooper()).idle();
		clock.interrupt();
	}

	@Test
	public void showCoversTheScreenAndTheCloseButtonOrTimerDismissesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		InterstitialAd ad = new InterstitialAd(activity);
		List<String> told = new ArrayList<String>();
		// The listeners record the order of the cover and uncover events.
		ad.setOnAdViewWillCoverScreenListener(view -> told.add("cover"));
		ad.setOnAdViewWillUncoverScreenListener(view -> told.add("uncover"));
		showAndWait(ad);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ImageView close = Screen.views(ad, ImageView.class).get(0);
		close.performClick();
		assertFalse(dialog.isShowing());
		// One show followed by a close gives one cover and one uncover, in that order.
		assertEquals(Arrays.asList("cover", "uncover"), told);

		showAndWait(ad);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Eight seconds on the looper's clock lets the ad's timer close it without a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void eachBannerCheckWaitsForTheResultOfItsOwnScript() throws Exception {
		WebView page = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
		JavascriptInterface js = new JavascriptInterface();
		// Both checks share one JavascriptInterface, and each gets its own script thread.
		for (int check = 0; check < 2; check++) {
			// The page's script reports a moment later that it holds no banner.
			Thread script = new Thread(() -> {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				// false means the page holds no banner.
				js.sendResult(false);
			});
			script.start();
			assertFalse(AdUtil.containBanner(page, js));
			// join ensures this round's script has reported before the next round starts.
			script.join();
		}
	}
}
