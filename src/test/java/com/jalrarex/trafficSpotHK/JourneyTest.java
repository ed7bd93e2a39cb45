/*
 * Launches the whole app through AppHost, selects the journey tab and waits for four list rows
 * that show a numeric time. The tests then drive the page through its list, spinners, quick
 * actions, pull gesture and menu. row() finds a row by its place text, and time(row, column) reads
 * one of four time cells, columns 1 to 4 mapping to textViewJourneyTime1 to 4.
 */
package com.jalrarex.trafficSpotHK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceDataLoaderImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JourneyTest {
	private TrafficImageNewsActivity mMain;
	private View mPage;
	private ListView mList;

	@Before
	public void openJourneyPage() throws Exception {
		mMain = AppHost.launch();
		// Tab 2 is the journey page, matching fragment index 2 below.
		mMain.getSupportActionBar().getTabAt(2).select();
		Fragment page = mMain.getSupportFragmentManager().getFragments().get(2);
		mPage = page.getView();
		mList = ((PullToRefreshListView) mPage.findViewById(R.id.pullToRefresh)).getAdapterView();
		assertTrue(AppHost.loopUntil(() -> mList.getChildCount() == 4 && time(0, 3).matches("\\d+")));
	}

	private String time(int row, int column) {
		return ((TextView) mList.getChildAt(row).findViewById(
				new int[] { 0, R.id.textViewJourneyTime1, R.id.textViewJourneyTime2, R.id.textViewJourneyTime3,
						R.id.textViewJourneyTime4 }[column])).getText().toString();
	}

	private String place(int row) {
		return ((TextView) mList.getChildAt(row).findViewById(R.id.textViewJourneyItem)).getText().toString();
	}

	private int row(String place) {
		for (int i = 0; i < mList.getChildCount(); i++)
			if (place(i).equals(place))
				return i;
		// -1 means no visible row has that place text.
		return -1;
	}

	private Spinner spinner(String firstEntry) {
		// Spinners are told apart by their first entry, e.g. "All" or "Cross harbour".
		for (Spinner s : Screen.views(mMain.getWindow().getDecorView(), Spinner.class))
			if (firstEntry.equals(s.getItemAtPosition(0).toString()))
				return s;
		return null;
	}

	@Test
	public void rowsShowEachTunnelsTimeInItsColour() throws Exception {
		int h1 = row("Connaught Road Central");
		// Time cells 3, 2 and 1 of this row read 25, 18 and 12, in red, yellow and green.
		assertEquals("25", time(h1, 3));
		assertEquals(0xFFFF0000, ((TextView) mList.getChildAt(h1).findViewById(R.id.textViewJourneyTime3)).getCurrentTextColor());
		assertEquals("18", time(h1, 2));
		assertEquals(0xFFFFFF00, ((TextView) mList.getChildAt(h1).findViewById(R.id.textViewJourneyTime2)).getCurrentTextColor());
		assertEquals("12", time(h1, 1));
		assertEquals(0xFF00FF00, ((TextView) mList.getChildAt(h1).findViewById(R.id.textViewJourneyTime1)).getCurrentTextColor());
		assertEquals("Western Harbour Crossing", ((TextView) mPage.findViewById(R.id.textViewJourneyTunnel4)).getText());
	}

	@Test
	public void destinationAndCrossHarbourSpinnersChangeHeaderAndRows() throws Exception {
		spinner("All").setSelection(1);
		// Choosing the second destination narrows the list to two rows.
		assertTrue(AppHost.loopUntil(() -> mList.getChildCount() == 2));
		assertTrue(row("Connaught Road Central") >= 0 && row("Causeway Bay") >= 0);

		spinner("Cross harbour").setSelection(1);
		assertTrue(AppHost.loopUntil(() -> mList.getChildCount() == 2 && row("Tai Po Road") >= 0));
		assertEquals("Lion Rock Tunnel", ((TextView) mPage.findViewById(R.id.textViewJourneyTunnel4)).getText());
		assertEquals("Shing Mun Tunnels", ((TextView) mPage.findViewById(R.id.textViewJourneyTunnel3)).getText());
		int taiPo = row("Tai Po Road");
		// Columns are read from 4 down to 1 to follow the header order Lion Rock, Shing Mun,
		// Tate's Cairn, Tsing Sha, giving 7 11 9 15.
		assertEquals("7 11 9 15", time(taiPo, 4) + " " + time(taiPo, 3) + " " + time(taiPo, 2) + " " + time(taiPo, 1));

		// A shared row carries the times that it shows, under the header's names.
		mList.performItemClick(mList.getChildAt(taiPo), taiPo, 0);
		// Quick action 1 shares as text; the chooser wraps the send intent in EXTRA_INTENT.
		Screen.tapQuickAction(1);
		Intent chooser = shadowOf(mMain).getNextStartedActivity();
		assertEquals("From \"Tai Po Road\" to\r\nLion Rock Tunnel(7 min)\r\nShing Mun Tunnels(11 min)\r\n"
				+ "Tate's Cairn Tunnel(9 min)\r\nTsing Sha Control Area(15 min)\r\n" + mMain.getString(R.string.texting_footnode),
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pullReloadsTheJourneyTimes() throws Exception {
		ServiceDataLoaderImpl loader = AppHost.served(ServiceDataLoaderImpl.class);
		// Compared by reference below, so any new Calendar object set by the reload counts as a
		// change.
		final java.util.Calendar before = loader.getJourneyLastUpdateTime();
		Screen.pull(mPage.findViewById(R.id.pullToRefresh), 400);
		// The refresh flag is already set when the pull returns, before the looper runs.
		assertTrue(loader.isRefreshingData(ServiceDataLoaderImpl.DATA_TYPE_JOURNEY));
		assertTrue(AppHost.loopUntil(() -> loader.getJourneyLastUpdateTime() != before));
	}

	@Test
	public void explainDialogExplainsTheListAndCloses() throws Exception {
		shadowOf(mMain).clickMenuItem(R.id.action_explain);
		String shown = "";
		// Only the text views on screen are joined with newlines, so the three explanation strings
		// must appear one after another.
		for (TextView text : Screen.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class))
			if (text.isShown())
				shown += text.getText() + "\n";
		assertTrue(shown, shown.contains(mMain.getString(R.string.journey_explain_minutes) + "\n"
				+ mMain.getString(R.string.journey_explain_colours) + "\n" + mMain.getString(R.string.journey_explain_no_time)));
		ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRowIsSharedByTextAndByFacebook() throws Exception {
		mList.performItemClick(mList.getChildAt(row("Causeway Bay")), row("Causeway Bay"), 0);
		Screen.tapQuickAction(1);
		Intent chooser = shadowOf(mMain).getNextStartedActivity();
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("From \"Causeway Bay\" to\r\nWestern Harbour Crossing(16 min)"));

		mList.performItemClick(mList.getChildAt(0), 0, 0);
		// Quick action 0 starts the Facebook share, whose dialog button appears only after the
		// looper has run.
		Screen.tapQuickAction(0);
		AppHost.loopUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.button1) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		// The toast comes from handleMessage's post-completed branch in the main activity.
		assertTrue(AppHost.loopUntil(() -> "Shared on Facebook".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
	}
}
