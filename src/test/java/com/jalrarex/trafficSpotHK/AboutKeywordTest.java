/*
 * Robolectric tests of two small screens: the about screen's version text, the intents its first
 * two image views start, and the change-log dialog its third view opens and closes; and that the
 * keyword screen shows its layout.
 */
package com.jalrarex.trafficSpotHK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutKeywordTest {
	@Test
	public void aboutShowsTheVersionAndOpensTwitterMailAndTheChangeLog() {
		// setup() takes the activity through create, start and resume, so its views exist and
		// accept clicks.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version 1.2", ((TextView) about.findViewById(R.id.textView2)).getText().toString());

		about.findViewById(R.id.imageView1).performClick();
		// getNextStartedActivity returns the intent the click requested; nothing is actually
		// launched.
		Intent twitter = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("http://twitter.com/sampleapp", twitter.getDataString());

		about.findViewById(R.id.imageView2).performClick();
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "feedback@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		about.findViewById(R.id.imageView3).performClick();
		Dialog log = ShadowDialog.getLatestDialog();
		String text = ((TextView) log.findViewById(R.id.textView)).getText().toString();
		// Either spacing of the version label is accepted.
		assertTrue(text, text.contains("Version :1.2") || text.contains("Version:1.2"));
		assertTrue(text, text.contains("Date:2013-08-15") && text.contains("\t - Traffic news widget"));
		// The dialog's own button has to dismiss it.
		log.findViewById(R.id.button).performClick();
		assertTrue(!log.isShowing());
	}

	@Test
	public void keywordOpensOnItsLayout() {
		KeywordActivity keyword = Robolectric.buildActivity(KeywordActivity.class).setup().get();
		// android.R.id.content holds what setContentView added, so exactly one child means the
		// layout's root alone.
		assertEquals(1, ((android.view.ViewGroup) keyword.findViewById(android.R.id.content)).getChildCount());
	}
}
