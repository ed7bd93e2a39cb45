/*
 * Exercises the news tab with the language preference set to Chinese before launch. openNewsPage
 * selects tab 3 and waits until three rows from the served feed are laid out, so content can read
 * them by child index. The tests check the row text, pull-to-refresh, the empty page and its
 * reload button, and sharing a row through a chooser.
 */
package com.jalrarex.trafficSpotHK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceNewsLoaderImpl;
import com.jalrarex.trafficSpotHK.fragment.FragmentNews;
import com.jalrarex.trafficSpotHK.preference.Preference;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The news source is the Chinese-language one, so the app runs in Chinese here. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private TrafficImageNewsActivity mMain;
	private FragmentNews mPage;
	private ListView mList;

	@Before
	public void openNewsPage() throws Exception {
		// Language 1 is written before launch, so the tab title and all strings checked here are
		// in Chinese.
		new Preference(RuntimeEnvironment.getApplication()).setLanguage(1);
		mMain = AppHost.launch();
		mMain.getSupportActionBar().getTabAt(3).select();
		mPage = (FragmentNews) mMain.getSupportFragmentManager().getFragments().get(3);
		mList = ((PullToRefreshListView) mPage.getView().findViewById(R.id.pullToRefresh)).getAdapterView();
		assertTrue(AppHost.loopUntil(() -> mList.getChildCount() == 3));
	}

	private String content(int row) {
		// getChildAt indexes laid-out rows, which works here because all three rows are on screen.
		return ((TextView) mList.getChildAt(row).findViewById(R.id.textViewContent)).getText().toString();
	}

	@Test
	public void newsRowsShowTheFeedsItems() {
		assertEquals("交通消息", mMain.getSupportActionBar().getTabAt(3).getText());
		assertEquals("紅磡海底隧道九龍入口交通繁忙，車龍伸延至漆咸道北。", content(0));
		assertEquals("屯門公路近汀九一段交通恢復正常。", content(2));
	}

	@Test
	public void pullAndTheEmptyPagesReloadImageLoadTheNewsAgain() throws Exception {
		final ServiceNewsLoaderImpl loader = AppHost.served(ServiceNewsLoaderImpl.class);
		// A 400-pixel pull starts a refresh: the flag is set at once and clears when the load
		// ends.
		Screen.pull(mPage.getView().findViewById(R.id.pullToRefresh), 400);
		assertTrue(loader.isRefreshingData(ServiceNewsLoaderImpl.DATA_TYPE_NEWS));
		assertTrue(AppHost.loopUntil(() -> !loader.isRefreshingData(ServiceNewsLoaderImpl.DATA_TYPE_NEWS)));

		// An empty list switches the page to its empty state, showing the reload image and the
		// no-news message.
		mPage.refreshNews(new ArrayList<>());
		View reload = mPage.getView().findViewById(R.id.imageView);
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals("沒有交通消息", ((TextView) mPage.getView().findViewById(R.id.textView)).getText());
		// Tapping the reload image shows a reloading toast and loads again, until the list is
		// visible with three rows.
		reload.performClick();
		assertEquals("重新載入中…", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.loopUntil(() -> mList.getVisibility() == View.VISIBLE && mList.getChildCount() == 3));
	}

	@Test
	public void aNewsRowIsSharedAsText() {
		// Clicking row 1 opens the quick actions, and action 1 shares. The chooser wraps the send
		// intent in EXTRA_INTENT, whose text carries that row's news.
		mList.performItemClick(mList.getChildAt(1), 1, 1);
		Screen.tapQuickAction(1);
		Intent chooser = shadowOf(mMain).getNextStartedActivity();
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("獅子山隧道往九龍方向有車輛故障"));
	}
}
