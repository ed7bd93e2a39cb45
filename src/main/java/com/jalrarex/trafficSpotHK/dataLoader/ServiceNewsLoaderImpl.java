/*
 * Loads news lists for every configured source on a background chore and hands them to listeners
 * through Android Handlers. mountService registers a ChoreNews on thread manager slot THREAD_NEWS
 * and starts a first refresh. performRefreshData queues one request per source and counts them in
 * mNewsInWait. Each finished load comes back through handleMessage, which stores the list, or an
 * error reason, in mNewsMap under its url and posts it to that url's listeners. The handler set by
 * setNewsMessageHandler, if any, gets a start message when a batch is queued and a stop message
 * once the count is back to zero.
 */
package com.jalrarex.trafficSpotHK.dataLoader;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.jalrarex.trafficSpotHK.common.MessageSystem;
import com.jalrarex.trafficSpotHK.dataReader.NewsReader;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;
import com.jalrarex.trafficSpotHK.preference.Preference;

import java.util.Calendar;
import java.util.List;

public class ServiceNewsLoaderImpl extends DataLoader 
	implements Handler.Callback, ScheduleCheckerAdapter {
	
	/**
	 * All bits are set, so the bitwise test in performRefreshData treats it as a request for news;
	 * mountService uses it for the first load.
	 */
	protected static final int DATA_TYPE_ALL = -1;
	public static final int DATA_TYPE_NEWS = 2;
	public static final int HANDLER_MSG_NEWS_STARTLOAD = 102;
	public static final int HANDLER_MSG_NEWS_STOPLOAD = 202;
	public static final int THREAD_NEWS = 0;
	private ReplyDataMap mNewsMap = new ReplyDataMap();
	private int mNewsInWait = 0;	//counts how many news sources are still loading.
    private String LOGCAT_ID = "servicenewsloader";
    /**
     * Stays null until a completion message has been handled with no loads left pending.
     */
    private Calendar mLastNewsUpdateTime;
    private Handler mNewsMessageHandler = null;
	 
	/**
	 * One ThreadManager is enough because news uses only slot THREAD_NEWS.
	 */
	private int THREAD_COUNT = 1;
	private ThreadManagerCollections mThreadManager = 
		new ThreadManagerCollections(THREAD_COUNT);
	
	private final IBinder mBinder = new LocalBinder();
	private Context mContext = null;
	
	/**
	 * Payload of every listener message; mUserData echoes the value given at registration, so a
	 * handler registered more than once can tell the replies apart.
	 */
	public class NewsReplyMessage {
		public Object mUserData = null;
		public List<NewsReader.NewsItem> mData;

		public NewsReplyMessage(Object userData, List<NewsReader.NewsItem> data) {
			mUserData = userData;
			mData = data;
		}
	}

	
	public ServiceNewsLoaderImpl() {
		super();
		mLoaderId = "newsLoader";
	}
	
	
	/**
	 * Registers newHandler for url in mNewsMap; a null or empty url registers nothing, but the
	 * reply check below still runs for it.
	 */
	public void addNewsListListener(String url, Handler newHandler, 
			Object userData) {
		List<NewsReader.NewsItem> currentList = null;

		if (url != null && url.length() > 0) {
			ReplyData loaderData =
				mNewsMap.addListener(url, newHandler, userData);
			if (loaderData != null)
				currentList = (List<NewsReader.NewsItem>) loaderData.getRawData();
		}
		// A new listener gets an immediate reply with the current list, which may be null, unless
		// this url is still loading. It also hears about every later completion.
		if (getNewsReason(url) != REASON_LOADING_INPROGRESS)
			postNewsEvent(newHandler, userData, currentList);
	}
	
	
	private Message createMessage(int action) {
		return (createMessage(action, MessageSystem.MSG_TYPE_NEWSLOADER));
	}
	
	
	public void clearNewsListListener() {
		clearHandler(mNewsMap);
	}
	
	
	public Calendar getNewsLastUpdateTime() {
		return mLastNewsUpdateTime;
	}


	public List<NewsReader.NewsItem> getNewsList(String url) {
		NewsReplyData loaderData = (NewsReplyData)mNewsMap.getReplyData(url);
		return (loaderData == null) ? null : loaderData.getRawData();
	}
	
	
	public int getNewsReason(String url) {
		return (mNewsMap.getReason(url));
	}


	/**
	 * Runs on the thread that created the Handler in mountService, once per finished source load.
	 * Only messages with arg1 DATA_TYPE_NEWS are handled, and their obj must be a
	 * ChoreNews.CallbackMessage.
	 */
	@Override
	public boolean handleMessage(Message message) {
		switch (message.arg1){

		case DATA_TYPE_NEWS:
		{
			// steps to be taken if a news loader is completed
			if (mNewsInWait > 0)
				mNewsInWait--;
			// Example: three sources give mNewsInWait 3; the third completion brings it to 0,
			// which stamps the update time and passes the type to checkerResetAdaptar.
			if (mNewsInWait == 0) {
				mLastNewsUpdateTime = Calendar.getInstance();
				checkerResetAdaptar(message.arg1);
			}
			ChoreNews.CallbackMessage cbMsg = (ChoreNews.CallbackMessage)message.obj;
			// The reason is a success when data arrived and an error when the load gave none.
			// Listeners are notified either way, with null data on failure.
			if (cbMsg.mData != null)
				mNewsMap.updateReplyData(cbMsg.mUrl, 
						new NewsReplyData(cbMsg.mData), 
						REASON_LOADING_SUCCESS);
			else
				mNewsMap.updateReplyData(cbMsg.mUrl, null, REASON_LOADING_ERROR);
			Log.v(LOGCAT_ID, "News is loaded " + cbMsg.mUrl);
			// Listeners and the stop check see the count already lowered above, so the last
			// completion also sends HANDLER_MSG_NEWS_STOPLOAD.
			postNewsEvent(cbMsg.mUrl, cbMsg.mData);
			break;
		}
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	
	
	/**
	 * True only between queuing a batch and its last completion, and only for exactly
	 * DATA_TYPE_NEWS, not DATA_TYPE_ALL.
	 */
	public boolean isRefreshingData(int nFlag) {
		return (nFlag == DATA_TYPE_NEWS && mNewsInWait > 0);
	}
	
	
	/**
	 * Returned from onBind; getDataLoader gives the bound client this very loader instance.
	 */
	public class LocalBinder extends Binder {
		public ServiceNewsLoaderImpl getDataLoader() {
        	return ServiceNewsLoaderImpl.this;
        }
    }
	
	
	@Override
	public void mountService(Context currentContext) {
		Log.d(LOGCAT_ID, "mountService");
		
		 // The setup runs once per mount; onDestroy clears mContext so a later mount can run it
		 // again.
		 if (mContext == null) {
			 super.mountService(currentContext);
			 mContext = currentContext;
			 Preference preference = new Preference(currentContext);

			 checkerScheduleNext();
			 checkerAddAdapter(this,	preference.getImageNewsRefreshRate(), 
					DATA_TYPE_NEWS);
			 // The chore must be registered before performRefreshData queues tasks, or they would
			 // all wait in the manager's pending list with no chore to run them.
			 mThreadManager.addThreadStack(THREAD_NEWS, new ChoreNews(new Handler(this)));
			 performRefreshData(DATA_TYPE_ALL);
			 Log.d(LOGCAT_ID, "done");
		 }
	 }


	@Override
	public IBinder onBind(Intent intent) {
		if (mBinder == null)
			Log.d(LOGCAT_ID, this + ", null binder");
		else
			Log.d(LOGCAT_ID, this + ", " + mBinder);
		return mBinder;
	}
	
	
	@Override
	public void onDestroy() {
		mThreadManager.flushAllThreads();
		// A fresh collection is needed because flushing removes the chores; the next mountService
		// registers a new ChoreNews on it.
		mThreadManager = new ThreadManagerCollections(THREAD_COUNT);
	    mNewsMap = new ReplyDataMap();
	    // The flushed loads never report, so none is counted as pending any more.
	    mNewsInWait = 0;
	    mContext = null;
	    super.onDestroy();
	}
	
	
	@Override
	public synchronized void performRefreshData(int nFlag) {
		if ((nFlag & DATA_TYPE_NEWS) != 0 && mNewsInWait == 0) {
			List<String> source = DataStorage.getInstanceNewsSource(mContext);

			for (int i = 0; i < source.size(); i++) {
				Log.v(LOGCAT_ID, "Start the news loader " + source.get(i));
				mThreadManager.insertTask(THREAD_NEWS, new ChoreNewsRequestMessage(source.get(i)));
				mNewsInWait++;
			}
			if (mNewsInWait != 0 && mNewsMessageHandler != null) {
				Message messageStart = createMessage(HANDLER_MSG_NEWS_STARTLOAD);
				mNewsMessageHandler.sendMessage(messageStart);
			}
		}
	}
	
	
	private void postNewsEvent(Handler newHandler, Object userData, List<NewsReader.NewsItem> data) {
		Message message = createMessage(DATA_TYPE_NEWS);
		message.obj = new NewsReplyMessage(userData, data);
		newHandler.sendMessage(message);
	}
	
	
	/**
	 * Fans one completed url out to its listeners, then, if no source is still pending, tells the
	 * message handler the batch is done.
	 */
	private void postNewsEvent(String url, List<NewsReader.NewsItem> data) {
		List<HandlerEntity> list = mNewsMap.getListenerList(url);

		if (list == null)
			Log.v(LOGCAT_ID, "no listener is regiestered for the news list");
		else {
			for (int i = 0; i < list.size(); i++)
				postNewsEvent(list.get(i).mHandler, list.get(i).mUserData, data);
		}

		if (mNewsInWait == 0 && mNewsMessageHandler != null) {
			Log.v(LOGCAT_ID, "News download is completed");
			postHandlerMessage(mNewsMessageHandler, HANDLER_MSG_NEWS_STOPLOAD, 0, MessageSystem.MSG_TYPE_NEWSLOADER);
		}
	}
	
	
	/**
	 * Uses mContext, which is null before mountService and after onDestroy.
	 */
	public synchronized void refreshUpdateRate() {
		Preference preference = new Preference(mContext);
		
		checkerSetUpdateRate(DATA_TYPE_NEWS, preference.getImageNewsRefreshRate());
	}


	public void removeNewsListListener(String url, Handler handler, 
			Object userData) {
		mNewsMap.removeListener(url, handler, userData);
	}


	public void setNewsMessageHandler(Handler msg) {
		mNewsMessageHandler= msg;
	}


	@Override
	public void startLoad(int nAction) {
		performRefreshData(nAction);
	}
	
	
	/**
	 * Wraps a loaded list for storage in mNewsMap; getNewsList casts stored entries back to this
	 * type.
	 */
	private class NewsReplyData extends ReplyData {
		private List<NewsReader.NewsItem> mNewsList = null;
		
		public NewsReplyData(List<NewsReader.NewsItem> data) {
			mNewsList = data;
		}
		
		@Override
		public List<NewsReader.NewsItem> getRawData() {
			return mNewsList;
		}
	}
}
