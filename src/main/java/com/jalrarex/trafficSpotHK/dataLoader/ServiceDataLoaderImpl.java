/*
 * Runs as a bound Android service that fetches images, journey-time lists and speed-map lists on
 * worker threads, keeps the latest result per url, and forwards each result to the Handlers that
 * registered for that url. performRefreshData queues a request on a ThreadManagerCollections slot
 * and raises a per-kind pending counter. Each chore reports back through a Handler built on this
 * object, and handleMessage lowers the counter, stores the data in a ReplyDataMap, notifies
 * listeners, and sends a stop message once the counter reaches zero. The three-argument
 * mountService must run first: the image refresh reads mPreference and mDataStorage, and the
 * requests need the thread stacks it creates. Later refreshes arrive through startLoad, the
 * schedule-checker entry point.
 */
package com.jalrarex.trafficSpotHK.dataLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.jalrarex.trafficSpotHK.common.MessageSystem;
import com.jalrarex.trafficSpotHK.dataReader.JourneyTimeReader.JourneyTime;
import com.jalrarex.trafficSpotHK.dataReader.SpeedMapReader.SpeedItem;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;
import com.jalrarex.trafficSpotHK.preference.Preference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Implements Handler.Callback so that every chore can get a Handler(this); chore results are then
 * delivered to handleMessage on the looper of the thread that created that Handler.
 */
public class ServiceDataLoaderImpl extends DataLoader implements
		ScheduleCheckerAdapter,
		Handler.Callback {
	final String LOGCAT_ID = "dataloader";
	
	final public static int DATA_TYPE_UNKNOWN = 0;
	/**
	 * For bit operation, each data type should be aligned to power of 2
	 */
	final public static int DATA_TYPE_IMAGE = 1;
	final public static int DATA_TYPE_IMAGE_LOC = 32;
	final public static int DATA_TYPE_SPEEDMAP = 4;
	final public static int DATA_TYPE_JOURNEY = 16;
	/**
	 * Combines only the image and journey bits (1 | 16 = 17). The speed-map bit 4 is not included,
	 * so performRefreshData(DATA_TYPE_ALL) queues only images and journey times.
	 */
	final public static int DATA_TYPE_ALL = DATA_TYPE_IMAGE | DATA_TYPE_JOURNEY;
	
	/**
	 * Start codes are 1xx and stop codes are 2xx; each one goes only to the message handler set
	 * for its kind of data.
	 */
	final public static int HANDLER_MSG_IMAGE_STARTLOAD = 101;
	final public static int HANDLER_MSG_SPEEDMAP_STARTLOAD = 103;
	final public static int HANDLER_MSG_JOURNEY_STARTLOAD = 104;
	final public static int HANDLER_MSG_IMAGE_STOPLOAD = 201;
	final public static int HANDLER_MSG_AUTOREFRESH_START = 1001;
	final public static int HANDLER_MSG_SPEEDMAP_STOPLOAD = 203;
	final public static int HANDLER_MSG_JOURNEY_STOPLOAD = 204;
	final public static int HANDLER_MSG_AUTOREFRESH_STOP = 2001;
	
	
	private Preference mPreference;
	private DataStorage mDataStorage = null;
	/**
	 * Grid configuration, fetched again from mDataStorage on every image refresh; its first
	 * getImageCount() entries supply the urls to load.
	 */
	private GridContainer mData = null;
	private Handler mImageMessageHandler = null;
	private Handler mJourneyMessageHandler = null;
	private Handler mSpeedMapMessageHandler = null;
	/**
	 * Stays null until the first batch of that kind completes, meaning its pending counter drops
	 * back to zero.
	 */
	private Calendar mLastImageUpdateTime = null;
	private Calendar mLastSpeedMapUpdateTime = null;
	private Calendar mLastJourneyUpdateTime = null;
	
	
	/**
	 * Number of slots passed to ThreadManagerCollections; this class uses ids 0, 2, 3 and 4.
	 */
	final private int THREAD_COUNT = 5;
	final public static int THREAD_IMAGE = 0;
	final public static int THREAD_SPEEDMAP = 2;
	final public static int THREAD_IMAGEONEOFF = 3;
	final public static int THREAD_JOURNEY = 4;
	private ThreadManagerCollections mThreadManager = new ThreadManagerCollections(THREAD_COUNT);

	// Store the condition and list of callback handlers
	private ReplyDataMap mImageDrawMap = new ReplyDataMap();
	/**
	 * Number of periodic image requests queued and not yet answered. While it is above zero,
	 * performRefreshData skips images, so refreshes do not pile up; the journey and speed-map
	 * counters follow the same rule.
	 */
	private int mImageInWait = 0;
	private ReplyDataMap mJourneyMap = new ReplyDataMap();
	private int mJourneyInWait = 0;
	private ReplyDataMap mSpeedMap = new ReplyDataMap();
	private int mSpeedMapInWait = 0;
	
	/**
	 * Holds a single waiting one-off caller. A second one-off request made before the first reply
	 * arrives overwrites it. The first reply then goes to the newer caller and clears the slot, so
	 * the second reply finds no handler.
	 */
	private Object mOneOffObject = null;
	private Handler mOneOffHandler = null;
	
	/**
	 * Returned from onBind; a client in the same process casts it to LocalBinder and calls
	 * getDataLoader to reach this instance directly.
	 */
	protected final IBinder mBinder = new LocalBinder();

	public ServiceDataLoaderImpl() {
		mLoaderId = "dataLoader";
	}

	/**
	 * Entries stored in the ReplyDataMaps under their url; getRawData exposes the loaded payload
	 * for the typed getters and the listener methods.
	 */
	private class ImageReplyData extends ReplyData {
		private Drawable mDrawable = null;
		public ImageReplyData(Drawable draw) {
			mDrawable = draw;
		}
		public Drawable getRawData() {
			return mDrawable;
		}
	}

	private class JourneyReplyData extends ReplyData {
		private List<JourneyTime> mJourney = null;
		public JourneyReplyData(List<JourneyTime> list) {
			mJourney = list;
		}
		List<JourneyTime> getRawData() {
			return mJourney;
		}
	}

	private class SpeedMapReplyData extends ReplyData {
		private List<SpeedItem> mSpeedList = null;
		public SpeedMapReplyData(List<SpeedItem> list) {
			mSpeedList = list;
		}
		List<SpeedItem> getRawData() {
			return mSpeedList;
		}
	}

	public class LocalBinder extends Binder {
		public ServiceDataLoaderImpl getDataLoader() {
			return ServiceDataLoaderImpl.this;
		}
	}


	/**
	 * Sent as msg.obj to image listeners. mUserData echoes the object given at registration so the
	 * receiver can tell its requests apart.
	 */
	public class ImageReplyMessage {
		public Object mUserData = null;
		public Drawable mDrawable = null;
		public String mUrl = null;
		public ImageReplyMessage(Object obj, Drawable draw, String url) {
			mUserData = obj;
			mDrawable = draw;
			mUrl = url;
		}
	}

	public class JourneyReplyMessage {
		public Object mUserData = null;
		public List<JourneyTime> mData;
		public JourneyReplyMessage(Object obj, List<JourneyTime> data) {
			mUserData = obj;
			mData = data;
		}
	}

	public class SpeedMapReplyMessage {
		public Object mUserData = null;
		public List<SpeedItem> mData;
		public SpeedMapReplyMessage(Object obj, List<SpeedItem> data) {
			mUserData = obj;
			mData = data;
		}
	}

	/**
	 * mArg0 carries the loader mode, IMAGELOADER_MODE_PERIODIC or IMAGELOADER_MODE_ONEOFF. The
	 * chore hands it back in its callback, and handleMessage uses it to choose how to route the
	 * reply.
	 */
	public class ImageRequestMessage {
		public String mUrl;
		public int mArg0;
		public ImageRequestMessage(String url, int arg0) {
			mUrl = url;
			mArg0 = arg0;
		}
	}
	public class JourneyRequestMessage {
		public String mUrl;
		public JourneyRequestMessage(String url) {
			mUrl = url;
		}
	}
	public class SpeedMapRequestMessage {
		public String mUrl;
		public SpeedMapRequestMessage(String url) {
			mUrl = url;
		}
	}

	@Override
	public void startLoad(int nAction) {
		performRefreshData(nAction);
	}

	/**
	 * Returns null when nothing is cached for the url, and also after a failed load, because
	 * errors are stored with no data.
	 */
	public Drawable getImage(String url) {
		ImageReplyData data = (ImageReplyData)mImageDrawMap.getReplyData(url);
		return data == null ? null : data.getRawData();
	}
	public int getImageReason(String url) {
		return mImageDrawMap.getReason(url);
	}
	/**
	 * With bAlwaysPerform false, registers the listener and returns any cached drawable at once.
	 * With true, it also queues a fresh one-off load and returns null; that reply reaches only the
	 * handler passed here, through handleMessage.
	 */
	public Drawable addImageListener(String url, Handler handler, Object userObj,
			boolean bAlwaysPerform) {
		ReplyData replyData = mImageDrawMap.addListener(url, handler, userObj);
		Drawable draw = null;
		Log.v(LOGCAT_ID, "register a image handler " + url);
		if (bAlwaysPerform == false) {
			draw = replyData == null ? null : (Drawable)replyData.getRawData();
		} else {
			Log.v(LOGCAT_ID, "Start the image loader " + url);
			mOneOffObject = userObj;
			mOneOffHandler = handler;
			mThreadManager.addThreadStack(THREAD_IMAGEONEOFF, new ChoreImage(new Handler(this)));
			mThreadManager.insertTask(THREAD_IMAGEONEOFF, new ImageRequestMessage(url, IMAGELOADER_MODE_ONEOFF));
		}
		return draw;
	}

	@Override
	protected void finalize() throws Throwable {
		Log.v(LOGCAT_ID, "destroy " + this);
		super.finalize();
	}

	public void removeImageListener(String url, Handler handler, Object userObj) {
		Log.v(LOGCAT_ID, "UNregister a image handler " + url);
		mImageDrawMap.removeListener(url, handler, userObj);	
	}
	public void clearImageListener() {
		Log.v(LOGCAT_ID, "clear all image handler");
		clearHandler(mImageDrawMap);
	}
	public void setImageMessageHandler(Handler msg) {
		mImageMessageHandler = msg;
	}

	public List<SpeedItem> getSpeedList() {
		String url = DataStorage.getSpeedMapSource();
		SpeedMapReplyData data = (SpeedMapReplyData)mSpeedMap.getReplyData(url);
		return data == null ? null : data.getRawData();
	}
	public int getSpeedListReason() {
		String url = DataStorage.getSpeedMapSource();
		return  mSpeedMap.getReason(url); 
	}

	/**
	 * Unlike addJourneyTimeListener, this sends no immediate message; the handler hears only about
	 * loads that finish after it registered.
	 */
	public List<SpeedItem> addSpeedMapListener(String url, Handler handler, Object userObj) {
		ReplyData data = mSpeedMap.addListener(url, handler, userObj);
		return data == null ? null : (List<SpeedItem>)data.getRawData();
	}

	public void setSpeedMapMessageHandler(Handler msg) {
		mSpeedMapMessageHandler = msg;
	}

	public int getJourneyReason(String url) {
		return  mJourneyMap.getReason(url);
	}
	/**
	 * Only a non-empty url is registered. A reply is posted straight away whenever the url is not
	 * still loading, so the caller gets the cached list, or null, without waiting for the next
	 * load.
	 */
	public void addJourneyTimeListener(String url, Handler handler, Object userObj) {
		List<JourneyTime> data = null;
		if (url != null && url.length() > 0) {
			ReplyData rData = mJourneyMap.addListener(url, handler, userObj);
			data = rData == null ? null : (List<JourneyTime>)rData.getRawData(); 
		}
		// reply right away unless the request is still pending
		if (mJourneyMap.getReason(url) != REASON_LOADING_INPROGRESS)
			postJourneyEvent(handler, userObj, data);
	}
	
	private void postJourneyEvent(Handler handler, Object userObj, List<JourneyTime> data) {
		Message msg = createMessage(DATA_TYPE_JOURNEY);
		msg.obj = new JourneyReplyMessage(userObj, data);
		handler.sendMessage(msg);
	}

	/**
	 * Sends the result to every listener of the url, then the stop message if no journey request
	 * is still pending.
	 */
	private void postJourneyEvent(String url, List<JourneyTime> data) {
		List<HandlerEntity> list = mJourneyMap.getListenerList(url);
		if (list == null) {
			Log.v(LOGCAT_ID, "no listener is regiestered for the journey list");
		} else {
			for (int i = 0; i < list.size(); i++) {
				postJourneyEvent(list.get(i).mHandler, list.get(i).mUserData, data);
			}
		}
		if (mJourneyInWait == 0 && mJourneyMessageHandler != null) {
			Log.v(LOGCAT_ID, "News download is completed");
			postHandlerMessage(mJourneyMessageHandler, HANDLER_MSG_JOURNEY_STOPLOAD, 0, MessageSystem.MSG_TYPE_DATALOADER);
		}
	}

	public void setJourneyMessageHandler(Handler msg) {
		mJourneyMessageHandler = msg;
	}

	/**
	 * Example: with nFlag 17 (image | journey), returns true if either images or journey times
	 * still have requests pending; speed maps are ignored unless bit 4 is set.
	 */
	public boolean isRefreshingData(int nFlag) {
		boolean ret = false;
		if (((nFlag & DATA_TYPE_IMAGE) != 0 && mImageInWait > 0)
				|| ((nFlag & DATA_TYPE_SPEEDMAP) != 0 && mSpeedMapInWait > 0)
				|| ((nFlag & DATA_TYPE_JOURNEY) != 0 && mJourneyInWait > 0)) {
			ret = true;
		}
		return ret;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Flushes the worker threads and clears mStarted, so a later three-argument mount sets
		// everything up again.
		mThreadManager.flushAllThreads();
		mStarted = false;
		super.onDestroy();
	}

	private boolean mStarted = false;
	/**
	 * Only the first call does any work. It mounts the base loader, registers one schedule adapter
	 * for each data type, creates the three periodic thread stacks, and starts an image and
	 * journey refresh.
	 */
	public void mountService(Activity act, Context parent, DataStorage storage) {
		if (mStarted == false) {
			super.mountService(parent);
			mStarted = true;
			mPreference = new Preference(parent);
			mDataStorage = storage;
			
			// schedule processing
			checkerScheduleNext();
			checkerAddAdapter(this, mPreference.getImageNewsRefreshRate(), DATA_TYPE_IMAGE);
			checkerAddAdapter(this, mPreference.getImageNewsRefreshRate(), DATA_TYPE_JOURNEY);
			// Journey times share the image refresh rate; speed maps have their own rate.
			checkerAddAdapter(this, mPreference.getSpeedMapRefreshRate(), DATA_TYPE_SPEEDMAP);

			// Each chore gets its own Handler(this), created on the calling thread, so its
			// callbacks return to handleMessage on that thread's looper.
			mThreadManager.addThreadStack(THREAD_IMAGE, new ChoreImage(new Handler(this)));
			mThreadManager.addThreadStack(THREAD_JOURNEY, new ChoreJourney(new Handler(this)));
			mThreadManager.addThreadStack(THREAD_SPEEDMAP, new ChoreSpeedMap(new Handler(this)));

			performRefreshData(DATA_TYPE_ALL);
		}
	}

	/**
	 * Screens that bind after the main one mount with the context alone; once the guarded mount
	 * above has run, this must not replace its running schedule checker.
	 */
	@Override
	public void mountService(Context ctx) {
		if (mStarted == false) {
			super.mountService(ctx);
		}
	}

	/**
	 * @param nFlag	bit mask of DATA_TYPE_IMAGE, DATA_TYPE_SPEEDMAP and
	 * 				DATA_TYPE_JOURNEY; a kind of data is requested again
	 * 				only when no request of that kind is still pending
	 */
	@Override
	public synchronized void performRefreshData(int nFlag) {
		// The counter must be zero to enter this block and is raised to 1 just below, so the start
		// message is sent whenever a message handler is set.
		if ((nFlag & DATA_TYPE_SPEEDMAP) != 0 && mSpeedMapInWait == 0) {
			String url = DataStorage.getSpeedMapSource();
			mThreadManager.insertTask(THREAD_SPEEDMAP, new SpeedMapRequestMessage(url));
			mSpeedMapInWait++;
			if (mSpeedMapInWait > 0 && mSpeedMapMessageHandler != null) {
				Message msg = createMessage(HANDLER_MSG_SPEEDMAP_STARTLOAD);
				mSpeedMapMessageHandler.sendMessage(msg);
			}
		}
		if ((nFlag & DATA_TYPE_JOURNEY) != 0 && mJourneyInWait == 0) {
			String url = DataStorage.getJourneyTimeSource();
			mThreadManager.insertTask(THREAD_JOURNEY, new JourneyRequestMessage(url));
			mJourneyInWait++;
			if (mJourneyInWait > 0 && mJourneyMessageHandler != null) {
				Message msg = createMessage(HANDLER_MSG_JOURNEY_STARTLOAD);
				mJourneyMessageHandler.sendMessage(msg);
			}
		} 
		// Example: grid urls [b, a, b] sort to [a, b, b]; the second b equals the entry before it
		// and is skipped. That gives two tasks, and mImageInWait becomes 2.
		if ((nFlag & DATA_TYPE_IMAGE) != 0 && mImageInWait == 0) {
			int nCount = mPreference.getImageCount();
			mData = mDataStorage.getGridConfigure();
			// The dataLoader does not clear all existing listeners
			List<String> urlList = Collections.synchronizedList(new ArrayList<String>());
			for (int i = 0; i < nCount; i++) {
				// Entries with a null url are left out, so an empty grid queues nothing and leaves
				// the counter at zero; in that case no start message is sent.
				String url = mData.get(i).getUrl();
				if (url != null) {
					urlList.add(url);
				}
			}
			// sort the url and then use it to detect duplicate url and then skip it
			// in case that there are two same url in the grid 
			Collections.sort(urlList);
			for (int i = 0; i < urlList.size(); i++) {
				if (i > 0 && urlList.get(i).equals(urlList.get(i-1))) {
					Log.v(LOGCAT_ID, "Replicated url, skipped this");
				} else {
					Log.v(LOGCAT_ID, "Start the image loader " + urlList.get(i));
					mThreadManager.insertTask(THREAD_IMAGE, new ImageRequestMessage(urlList.get(i), IMAGELOADER_MODE_PERIODIC));
					mImageInWait++;
				}
			}
			if (mImageInWait != 0 && mImageMessageHandler != null) {
				Message msg = createMessage(HANDLER_MSG_IMAGE_STARTLOAD);
				mImageMessageHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Pushes the current preference rates to the schedule adapters registered in mountService.
	 */
	public synchronized void refreshUpdateRate() {
		// Journey times follow the image rate, as at mount.
		checkerSetUpdateRate(DATA_TYPE_IMAGE, mPreference.getImageNewsRefreshRate());
		checkerSetUpdateRate(DATA_TYPE_JOURNEY, mPreference.getImageNewsRefreshRate());
		checkerSetUpdateRate(DATA_TYPE_SPEEDMAP, mPreference.getSpeedMapRefreshRate());
	}

	/**
	 * Tag values carried in ImageRequestMessage.mArg0 and echoed back by the chore callback.
	 */
	final private static int IMAGELOADER_MODE_PERIODIC = 900;
	final private static int IMAGELOADER_MODE_ONEOFF = 800;

	private Message createMessage(int action) {
		return createMessage(action, MessageSystem.MSG_TYPE_DATALOADER);
	}

	public Calendar getImageListLastUpdateTime() {
		return mLastImageUpdateTime;
	}

	public Calendar getSpeedMapLastUpdateTime() {
		return mLastSpeedMapUpdateTime;
	}

	public Calendar getJourneyLastUpdateTime() {
		return mLastJourneyUpdateTime;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// handles the callbacks posted by the chore threads
		if (msg != null) {
			switch (msg.arg1) {
			case DATA_TYPE_IMAGE: {
				// One-off replies arrive here too, but were never counted, so they leave this
				// counter alone.
				if (mImageInWait > 0 && ((ChoreImage.CallbackMessage)msg.obj).mArg0 != IMAGELOADER_MODE_ONEOFF) {
					mImageInWait--;
				}
				// Also reached by a one-off reply that arrives while no periodic load is pending:
				// the counter is already zero, so the update time and the image adapter are reset
				// here too.
				if (mImageInWait == 0) {
					mLastImageUpdateTime = Calendar.getInstance();
					checkerResetAdaptar(msg.arg1);
				}
				ChoreImage.CallbackMessage param = (ChoreImage.CallbackMessage)msg.obj;
				// A one-off reply is neither stored in the map nor broadcast to listeners. Only
				// the saved one-off handler receives it, and the slot is then cleared.
				if (param.mArg0 == IMAGELOADER_MODE_ONEOFF) {
					if (mOneOffHandler != null) {
						Message retMsg = createMessage(DATA_TYPE_IMAGE);
						retMsg.obj = new ImageReplyMessage(mOneOffObject, param.mDraw, param.mUrl);
						mOneOffHandler.sendMessage(retMsg);
						mOneOffObject = null;
						mOneOffHandler = null;
					}
				} else {
					// A missing drawable is recorded as REASON_LOADING_ERROR with no data. From
					// then on, getImage returns null and getImageReason reports the error.
					if (param != null && param.mDraw != null) {
						Log.v(LOGCAT_ID, "Image is loaded " + param.mUrl);
						mImageDrawMap.updateReplyData(param.mUrl, new ImageReplyData(param.mDraw), REASON_LOADING_SUCCESS);
					} else {
						mImageDrawMap.updateReplyData(param.mUrl, null, REASON_LOADING_ERROR);
					}
					// Every listener of this url gets its own message, with the user object it
					// registered and the drawable, which may be null.
					List<HandlerEntity> list = mImageDrawMap.getListenerList(param.mUrl);
					if (list == null) {
						Log.v(LOGCAT_ID, "no listener is regiestered for the image");
					} else {
						for (int i = 0; i < list.size(); i++) {
							Message retMsg = createMessage(DATA_TYPE_IMAGE);
							retMsg.obj = new ImageReplyMessage(list.get(i).mUserData, param.mDraw,param.mUrl);
							list.get(i).mHandler.sendMessage(retMsg);
						}
					}
					// The stop message is sent only with the reply that brings the counter to
					// zero, so a batch of N urls produces one stop after N replies.
					if (mImageInWait == 0 && mImageMessageHandler != null) {
						Log.v(LOGCAT_ID, "Image download is completed");
						postHandlerMessage(mImageMessageHandler, HANDLER_MSG_IMAGE_STOPLOAD, 0, MessageSystem.MSG_TYPE_DATALOADER);
					}
				}
				break;
			}
			case DATA_TYPE_JOURNEY: {
					if (mJourneyInWait > 0) {
						mJourneyInWait--;
					}
					// The update time and adapter reset happen before the result is stored and
					// broadcast, so listeners already see the new time.
					if (mJourneyInWait == 0) {
						mLastJourneyUpdateTime = Calendar.getInstance();
						checkerResetAdaptar(msg.arg1);
					}
					ChoreJourney.CallbackMessage param = (ChoreJourney.CallbackMessage)msg.obj;
					if (param.mData != null) {
						mJourneyMap.updateReplyData(param.mUrl, new JourneyReplyData(param.mData), REASON_LOADING_SUCCESS);
					} else {
						// A null journey list is stored as a success just like a loaded one, so
						// getJourneyReason cannot tell a failed load from a good one.
						mJourneyMap.updateReplyData(param.mUrl, null, REASON_LOADING_SUCCESS);
					}
					Log.v(LOGCAT_ID, "Journey time is loaded " + param.mUrl);
					// Listeners receive the list even when it is null; the broadcast also sends
					// the stop message when no journey request remains.
					postJourneyEvent(param.mUrl, param.mData);
					break;
			}
			case DATA_TYPE_SPEEDMAP: {
				if (mSpeedMapInWait > 0) {
					mSpeedMapInWait--;
				}
				if (mSpeedMapInWait == 0) {
					mLastSpeedMapUpdateTime = Calendar.getInstance();
					checkerResetAdaptar(msg.arg1);
				}
				ChoreSpeedMap.CallbackMessage param = (ChoreSpeedMap.CallbackMessage)msg.obj;
				// Unlike journey times, a null speed-map list is stored as REASON_LOADING_ERROR,
				// which getSpeedListReason then reports.
				if (param.mData != null) {
					mSpeedMap.updateReplyData(param.mUrl, new SpeedMapReplyData(param.mData), REASON_LOADING_SUCCESS);
				} else {
					mSpeedMap.updateReplyData(param.mUrl, null, REASON_LOADING_ERROR);
				}
				Log.v(LOGCAT_ID, "Speed Map is loaded " + param.mUrl);
				List<HandlerEntity> list = mSpeedMap.getListenerList(param.mUrl);
				if (list == null) {
					Log.v(LOGCAT_ID, "no listener is regiestered for the speedmap");
				} else {
					for (int i = 0; i < list.size(); i++) {
						Message retMsg = createMessage(DATA_TYPE_SPEEDMAP);
						retMsg.obj = new SpeedMapReplyMessage(list.get(i).mUserData, param.mData);
						list.get(i).mHandler.sendMessage(retMsg);
					}
				}
				// Only one speed-map request can be pending, so each completed load is followed by
				// this stop message when a message handler is set.
				if (mSpeedMapInWait == 0 && mSpeedMapMessageHandler != null) {
					Log.v(LOGCAT_ID, "speed map download is completed");
					postHandlerMessage(mSpeedMapMessageHandler, HANDLER_MSG_SPEEDMAP_STOPLOAD, 0, MessageSystem.MSG_TYPE_DATALOADER);
				}
				break;
			}
			default:
				break;
			}
		}
		return false;
	}
}
