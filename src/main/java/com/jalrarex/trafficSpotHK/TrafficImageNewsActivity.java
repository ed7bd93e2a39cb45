/*
 * Sets the app's locale, opens the data storage, then binds two loader services whose connection
 * callbacks each call createPages, so the pages are built only when the second of the two bindings
 * arrives. Every reply from either loader and from FacebookClient comes back as a Message to the
 * one Handler, and handleMessage sends it, by what and arg1, to the page that shows that data. Tab
 * selection shows one of four fragments or, at the fifth position, the settings pager view.
 * onActivityResult rebuilds every page after a language change and otherwise only refreshes the
 * snapshot count.
 */
package com.jalrarex.trafficSpotHK;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalrarex.facebook.FacebookClient;
import com.jalrarex.trafficSpotHK.common.MessageSystem;
import com.jalrarex.trafficSpotHK.common.MultiLangString;
import com.jalrarex.trafficSpotHK.common.Utility;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceDataLoaderImpl;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceNewsLoaderImpl;
import com.jalrarex.trafficSpotHK.dataReader.ImageListReaderImpl;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;
import com.jalrarex.trafficSpotHK.fragment.FragmentJourney;
import com.jalrarex.trafficSpotHK.fragment.FragmentMap;
import com.jalrarex.trafficSpotHK.fragment.FragmentNews;
import com.jalrarex.trafficSpotHK.fragment.FragmentSnapshots;
import com.jalrarex.trafficSpotHK.pagerView.PagerViewSettings;
import com.jalrarex.trafficSpotHK.preference.Preference;

import java.util.Calendar;

/**
 * Main screen: binds both loaders, then builds the snapshot, map, journey, news and settings pages
 * behind action-bar tabs, and routes the loaders' and FacebookClient's replies to them.
 */
public class TrafficImageNewsActivity extends ActionBarActivity
	implements Handler.Callback, ActionBar.TabListener {

	/**
	 * Static so getDataStorageInstance can hand out the storage; each onCreate replaces it with a
	 * new instance.
	 */
	private static DataStorage mDataStorage = null;

	/**
	 * Handler(this) sends every queued message to handleMessage on the thread that created the
	 * activity.
	 */
	private final Handler mHandler = new Handler(this);
	/**
	 * Both loaders stay null until their binding arrives, and createPages returns early while
	 * either one is null.
	 */
	private ServiceDataLoaderImpl mDataLoader = null;
	private ServiceNewsLoaderImpl mNewsLoader = null;
	private FacebookClient mFacebookClient = null;

	/**
	 * Assigned anew each time createPages runs; handleMessage calls into them only once mPages is
	 * non-null.
	 */
	private FragmentSnapshots mFragmentSnapshots = null;
	private FragmentMap mFragmentMap = null;
	private FragmentJourney mFragmentJourney = null;
	private FragmentNews mFragmentNews = null;
	private PagerViewSettings mPagerViewSettings = null;
	/**
	 * The order must match the first four tab titles, because onTabSelected shows mPages[tab
	 * position]; position 4, one past the end, means the settings view.
	 */
	private Fragment[] mPages = null;

	private ServiceConnection mMainServiceCon = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mDataLoader = ((ServiceDataLoaderImpl.LocalBinder) service).getDataLoader();
			// All three reply handlers are attached before mountService starts the loader.
			mDataLoader.setImageMessageHandler(mHandler);
			mDataLoader.setJourneyMessageHandler(mHandler);
			mDataLoader.setSpeedMapMessageHandler(mHandler);
			mDataLoader.mountService(TrafficImageNewsActivity.this, getApplicationContext(), mDataStorage);
			// With the news loader still unbound this returns at once, and the news connection's
			// call builds the pages.
			createPages();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};

	private ServiceConnection mNewsServiceCon = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mNewsLoader = ((ServiceNewsLoaderImpl.LocalBinder) service).getDataLoader();
			mNewsLoader.setNewsMessageHandler(mHandler);
			mNewsLoader.mountService(getApplicationContext());
			// Same rule as the main connection: whichever binding comes second builds the pages.
			createPages();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};

	/**
	 * Returns null until the first onCreate has run.
	 */
	public static DataStorage getDataStorageInstance() {
		return mDataStorage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The stored language maps onto setLocale as in ConfigureActivity: 0 -> system, 1 -> zh-tw,
		// 2 -> en.
		int[] locales = { MultiLangString.DEFAULT_LOCALE, MultiLangString.LOCALE_ZH_TW, MultiLangString.LOCALE_EN };
		// A stored value of 3 or more fails the bound check and leaves the locale unchanged; the
		// locale is set before setContentView, so the layout inflates with it.
		int language = new Preference(getApplicationContext()).getLanguage();
		if (language < locales.length) {
			Utility.setLocale(getApplicationContext(), locales[language]);
		}
		// The pages take their loaders in their constructors and are built anew by createPages
		// once the loaders bind, so none is restored from a saved state.
		super.onCreate(null);
		setContentView(R.layout.main);

		mDataStorage = new DataStorage(this, getApplicationContext());
		// First start: the link table is filled from the shipped image list.
		if (mDataStorage.imageLinkMapCount() == 0) {
			// The list is read from the raw resource stream and inserted in one call.
			mDataStorage.imageLinkMapInsert(new ImageListReaderImpl(getApplicationContext())
				.readImageListFromStream(getResources().openRawResource(R.raw.imagelocation)));
		}
		new ChangeLog(this).showIfNeed();

		// Built before the bindings because createPages hands it to four of the pages.
		mFacebookClient = new FacebookClient(this, mHandler, getApplicationContext());
		// Tab mode is set here so that the tabs createPages adds later show as tabs.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Binding is asynchronous: onCreate returns with both loaders still null, and the pages
		// come from the connection callbacks.
		bindService(new Intent(this, ServiceDataLoaderImpl.class), mMainServiceCon, Context.BIND_AUTO_CREATE);
		bindService(new Intent(this, ServiceNewsLoaderImpl.class), mNewsServiceCon, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both connections bound in onCreate are released here.
		unbindService(mMainServiceCon);
		unbindService(mNewsServiceCon);
	}

	/**
	 * Runs once both loaders are bound. Every page gets its view now and all but the selected one
	 * are hidden, so replies for a page not on screen still land.
	 */
	private void createPages() {
		// For example, if the news service binds first, mDataLoader is still null, so nothing is
		// built until the main service's callback calls again.
		if (mDataLoader == null || mNewsLoader == null) {
			return;
		}
		mFragmentSnapshots = new FragmentSnapshots(this, mDataLoader, mHandler, mDataStorage);
		mFragmentMap = new FragmentMap(this, this, mDataLoader, mDataStorage, mFacebookClient,
			new Preference(getApplicationContext()));
		mFragmentJourney = new FragmentJourney(this, this, mDataLoader, mHandler, mDataStorage, mFacebookClient);
		mFragmentNews = new FragmentNews(this, this, mNewsLoader, mHandler, mFacebookClient);
		mPagerViewSettings = new PagerViewSettings(this, this, mDataStorage, mFacebookClient);
		mPages = new Fragment[] { mFragmentSnapshots, mFragmentMap, mFragmentJourney, mFragmentNews };

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment page : mPages) {
			// commitNow applies the adds at once, so the fragments are attached before the tabs
			// below are added and a tab selection can show them.
			ft.add(R.id.pager, page).hide(page);
		}
		ft.commitNow();
		((ViewGroup) findViewById(R.id.pager)).addView(mPagerViewSettings.getPagerView());

		ActionBar actionBar = getSupportActionBar();
		// Five titles for four fragments plus the settings view; a title's place in this array is
		// its tab position.
		int[] titles = { R.string.tab_snapshot, R.string.tab_map, R.string.tab_journey, R.string.tab_news,
			R.string.tab_settings };
		for (int title : titles) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}
	}

	private void removePages() {
		// Undoes everything createPages added (tabs, the four fragments and the settings view), so
		// the next createPages does not add a second set.
		getSupportActionBar().removeAllTabs();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment page : mPages) {
			ft.remove(page);
		}
		ft.commitNow();
		((ViewGroup) findViewById(R.id.pager)).removeView(mPagerViewSettings.getPagerView());
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// E.g. tab 1 shows the map and hides the other three; for tab 4 the loop hides all four
		// fragments.
		for (int i = 0; i < mPages.length; i++) {
			if (i == tab.getPosition()) {
				ft.show(mPages[i]);
			} else {
				ft.hide(mPages[i]);
			}
		}
		// Only position 4, equal to mPages.length, makes the settings view visible.
		mPagerViewSettings.getPagerView().setVisibility(
			tab.getPosition() == mPages.length ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Loader messages are dropped while mPages is null, because the page fields are still null
		// before both loaders bind.
		if (msg.what == MessageSystem.MSG_TYPE_DATALOADER && mPages != null) {
			if (msg.arg1 == ServiceDataLoaderImpl.DATA_TYPE_IMAGE) {
				ServiceDataLoaderImpl.ImageReplyMessage reply = (ServiceDataLoaderImpl.ImageReplyMessage) msg.obj;
				// The reply's user data is cast to the View that the drawable is set on.
				mFragmentSnapshots.setGridDrawable(reply.mDrawable, (View) reply.mUserData);
			} else if (msg.arg1 == ServiceDataLoaderImpl.HANDLER_MSG_IMAGE_STOPLOAD) {
				Calendar lastUpdate = mDataLoader.getImageListLastUpdateTime();
				// A missing last-update time is passed on as null instead of calling getTime on
				// it.
				mFragmentSnapshots.refreshLastUpdateText(lastUpdate == null ? null : lastUpdate.getTime());
			} else if (msg.arg1 == ServiceDataLoaderImpl.DATA_TYPE_JOURNEY) {
				ServiceDataLoaderImpl.JourneyReplyMessage reply = (ServiceDataLoaderImpl.JourneyReplyMessage) msg.obj;
				// One journey reply updates both the journey list and the map's journey info.
				mFragmentJourney.refreshJourney(reply.mData);
				mFragmentMap.refreshJourneyInfo(reply.mData);
			} else if (msg.arg1 == ServiceDataLoaderImpl.HANDLER_MSG_SPEEDMAP_STOPLOAD) {
				mFragmentMap.refreshSpeedInfo();
			}
		} else if (msg.what == MessageSystem.MSG_TYPE_NEWSLOADER && msg.arg1 == ServiceNewsLoaderImpl.DATA_TYPE_NEWS && mPages != null) {
			mFragmentNews.refreshNews(((ServiceNewsLoaderImpl.NewsReplyMessage) msg.obj).mData);
		} else if (msg.what == FacebookClient.MSG_STATE_CHANGED) {
			if (msg.arg1 == FacebookClient.MSG_POST_COMPLETED) {
				Toast.makeText(this, getString(R.string.share_facebook_complete), Toast.LENGTH_LONG).show();
			} else if (msg.arg1 == FacebookClient.MSG_POST_ERROR
					|| (msg.arg1 == FacebookClient.MSG_STATE_CHANGED
						&& mFacebookClient.getState() == FacebookClient.STATE_ERROR)) {
				new AlertDialog.Builder(this)
					.setTitle(R.string.facebook)
					.setMessage(R.string.error_facebook)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook result is forwarded before the mPages check, so it is handled even if the
		// pages are not built yet.
		if (mFacebookClient.signOn()) {
			mFacebookClient.authorizeCallback(requestCode, resultCode, data);
		}
		if (mPages == null) {
			return;
		}
		// resultCode is tested as bit flags and RESULT_LANG wins: a result carrying both it and
		// RESULT_SNAPSHOTCOUNT_CHANGED only rebuilds the pages.
		if ((resultCode & ConfigureActivity.RESULT_LANG) != 0) {
			// The pages take their strings when built, and the news source depends on the language.
			removePages();
			createPages();
			mNewsLoader.performRefreshData(ServiceNewsLoaderImpl.DATA_TYPE_NEWS);
		} else if ((resultCode & ConfigureActivity.RESULT_SNAPSHOTCOUNT_CHANGED) != 0
				|| resultCode == PreviewActivity.RESULT_CONFIG_CHANGED) {
			mFragmentSnapshots.refreshSnapshotCount();
		}
	}
}
