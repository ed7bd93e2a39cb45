package com.jalrarex.trafficSpotHK;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;

import hk.com.galrenix.ads.InterstitialAd;

import java.time.Duration;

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
		shadowOf(Looper.getMainLooper()).idle();
		clock.interrupt();
	}

	@Test
	public void showCoversTheScreenAndTheCloseButtonOrTimerDismissesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		InterstitialAd ad = new InterstitialAd(activity);
		showAndWait(ad);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ImageView close = Screen.views(ad, ImageView.class).get(0);
		close.performClick();
		assertFalse(dialog.isShowing());

		showAndWait(ad);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
