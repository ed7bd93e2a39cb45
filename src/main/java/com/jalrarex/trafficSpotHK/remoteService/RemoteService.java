package com.jalrarex.trafficSpotHK.remoteService;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import com.jalrarex.trafficSpotHK.R;
import com.jalrarex.trafficSpotHK.dataLoader.ServiceNewsLoaderImpl;
import com.jalrarex.trafficSpotHK.dataReader.NewsReader;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;
import com.jalrarex.trafficSpotHK.widget.NewsWidgetProvider;

import java.util.List;

/**
 * Binds to the news loader and moves the news widgets through the list for mUrl. mPos is the index
 * of the item shown.
 */
public class RemoteService extends Service implements Handler.Callback {

	/**
	 * Step codes are added to mPos, except STEP_HEAD, which jumps to 0. RELOAD_DATA asks the
	 * loader to refresh.
	 */
	public final static int STEP_PREVIOUS = -1;
	public final static int STEP_NEXT = 1;
	public final static int STEP_RELOAD = 0;
	public final static int STEP_HEAD = -2;
	public final static int RELOAD_DATA = 100;
	
	private ServiceNewsLoaderImpl mDataLoader = null;

	private String LOGCAT_ID = "remoteService";
	private String mUrl = null;
	private int mPos = 0;
	
	private Handler mHandler = new Handler(this);

	/**
	 * Runs on mHandler when the loader reports a news list. Any message resets the view to the
	 * first item.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// reset the mPos
		mPos = 0;
		updateAllWidgets(STEP_RELOAD);
		return true;
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,
				android.os.IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service. Because we have bound to a explicit
			// service that we know is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.

			try {
				if (service == null) {
					Log.d(LOGCAT_ID, "null service binding");
					return;
				}
				
				List<String> urlArray = DataStorage.getInstanceNewsSource(RemoteService.this);
				Log.d(LOGCAT_ID, "serviceNewsLoader is connected, "+ service);
				ServiceNewsLoaderImpl.LocalBinder binder = (ServiceNewsLoaderImpl.LocalBinder) service;
				mDataLoader = binder.getDataLoader();
				// With no news source, mUrl stays null and the listener is registered under null.
				if (urlArray != null && !urlArray.isEmpty()) { 
					mUrl = urlArray.get(0);
				}
				mDataLoader.addNewsListListener(mUrl, mHandler, null);
				mDataLoader.mountService(RemoteService.this);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			Log.d(LOGCAT_ID, "serviceNewsLoader is disconnected");
			
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// mDataLoader is set only later, in onServiceConnected. Until then updateAllWidgets
		// leaves the widgets as they are.
		Intent intentService = new Intent(this, ServiceNewsLoaderImpl.class);
		boolean serviceResult = bindService(intentService, mConnection,
				Context.BIND_AUTO_CREATE);
		Log.d(LOGCAT_ID,
				"onBind, now bind the loader " + String.valueOf(serviceResult));
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	@Override
	public void onDestroy() {
		Log.d(LOGCAT_ID, "onDestroy");
		// The listener is removed with the same mUrl and mHandler it was registered with.
		unbindService(mConnection);
		if (mDataLoader != null)
			mDataLoader.removeNewsListListener(mUrl, mHandler, null);
		mDataLoader = null;
		mUrl = null;
		mPos = 0;
		super.onDestroy();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(LOGCAT_ID, "onUnbind");
		return super.onUnbind(intent);
	}
	
	public void updateAllWidgets(int code) {
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
		RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.newswidget);
		ComponentName thisWidget = new ComponentName(getApplicationContext(), NewsWidgetProvider.class);
		int[] widgetIds = widgetManager.getAppWidgetIds(thisWidget);
		
		// if there is no widget installed, or the loader is not connected yet (its first reply
		// redraws the widgets), then return
		if (widgetIds.length <= 0 || mDataLoader == null) {
			return;
		}
		
		// Codes other than these and RELOAD_DATA are ignored.
		if (code== STEP_NEXT || code == STEP_PREVIOUS || code == STEP_HEAD || code == STEP_RELOAD) {
			int tempPos = 0;
			
			if (code== STEP_HEAD) {
				tempPos = 0;  // think as rewinding old news and show the latest news
			}
			else {
				// For example, mPos 3 with STEP_PREVIOUS gives 2. STEP_RELOAD keeps the same item.
				tempPos = mPos + code;
			}
			
			List<NewsReader.NewsItem> newsList = mDataLoader.getNewsList(mUrl);

			// An out-of-range target shows "no news" and leaves mPos unchanged, so a later step
			// starts from the last valid item.
			if (newsList == null || ((tempPos < 0) || (tempPos >= newsList.size()))) {
				NewsWidgetProvider.showNoNews(getApplicationContext(), widgetManager, updateViews, widgetIds);
			}
			else {
				mPos = tempPos;
				NewsWidgetProvider.showNews(getApplicationContext(), widgetManager, updateViews,widgetIds, newsList.get(mPos).mDate, newsList.get(mPos).mNews, mPos, newsList.size());
			}
		}
		else if (code == RELOAD_DATA) {
			// Show loading new icon on widgets
			NewsWidgetProvider.showLoading(getApplicationContext(), widgetManager, updateViews, widgetIds);
			mDataLoader.performRefreshData(ServiceNewsLoaderImpl.DATA_TYPE_NEWS);
		}
	}
	
	
    /**
     * Remote callers reach requestUpdate on a binder thread. Same-process callers run it on their
     * own thread.
     */
    private final IRemoteService.Stub mBinder = new IRemoteService.Stub() {
    	@Override
    	public void requestUpdate(int step) throws RemoteException {
    		updateAllWidgets(step);
    		
    	}
    };
    

}
