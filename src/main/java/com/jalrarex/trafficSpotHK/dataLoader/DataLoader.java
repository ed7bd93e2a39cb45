/*
 * Android service base that keeps named reply entries, each holding loaded data, a status reason
 * and the handlers waiting on it, and runs a built-in checker that periodically calls registered
 * adapters' startLoad. mountService must run before the checker exists: until then every checker*
 * wrapper does nothing, and refreshUpdateTimeSlots needs it as well. The checker ticks only after
 * scheduleNext is first called, and each tick reposts itself. onDestroy stops the checker by
 * removing its pending post and marking it killed. postHandlerMessage delivers results with the
 * reason in arg1 and the result in arg2.
 */
package com.jalrarex.trafficSpotHK.dataLoader;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalrarex.trafficSpotHK.preference.Preference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class DataLoader extends Service implements
		Handler.Callback {

	// BEGIN.communication between data loader and UI
	protected String mLoaderId = "";
	/**
	 * These codes are stored as each entry's reason and sent in Message.arg1;
	 * REASON_ENTRY_NOTEXIST is what getReason returns for a name with no entry.
	 */
	public static final int REASON_LOADING_SUCCESS = 0;
	public static final int REASON_LOADING_ERROR = 1;
	public static final int REASON_LOADING_INPROGRESS = 2;
	public static final int REASON_ENTRY_NOTEXIST = 3;

	/**
	 * Listeners are matched on both fields by reference (==), so the same handler with different
	 * user data counts as a separate listener.
	 */
	protected class HandlerEntity {
		public Handler mHandler;
		public Object mUserData;

		public HandlerEntity(Handler handler, Object userData) {
			mHandler = handler;
			mUserData = userData;
		}
	}

	public abstract class ReplyData {
		/*************************************************************
		 * Derived class can return data in a list which I have no idea
		 * what it should be. Define as Object is better let user to interpret
		 * the object with their way
		 ************************************************************/
		abstract Object getRawData();
	}

	private interface ReplyDataInterface {
		void addHandler(Handler handler, Object userData);

		List<HandlerEntity> getHanderList();
	}

	protected class ReplyDataMap {
		private Map<String, ReplyDataCustom> mMap = Collections
				.synchronizedMap(new HashMap<String, ReplyDataCustom>());

		/**
		 * For an unknown name it first inserts an in-progress entry with null data, so the first
		 * call for "x" returns null and sets its reason to 2. It then adds the handler only if no
		 * identical handler and userData pair is already listed, and returns the entry's current
		 * data.
		 */
		protected ReplyData addListener(String name, Handler handler,
				Object userData) {
			// BEGIN.check exist
			boolean jumpOut = false;
			ReplyDataCustom replyDataCustom = mMap.get(name);
			if (replyDataCustom == null) {
				insertReplyData(name, null, REASON_LOADING_INPROGRESS);
				replyDataCustom = mMap.get(name);
			} else
				for (int idx = 0; idx < replyDataCustom.mHandlerList.size(); ++idx)
					if (replyDataCustom.mHandlerList.get(idx).mHandler == handler
							&& replyDataCustom.mHandlerList.get(idx).mUserData == userData) {
						jumpOut = true;
						break;
					}
			// END.check exist

			if (jumpOut == false)
				replyDataCustom.addHandler(handler, userData);
			return replyDataCustom.mData;
		}

		protected void clearAllListener() {
			// Copies the entries into a list before looping, so the loop does not iterate the
			// synchronized map's live view; only entries whose data is non-null lose their
			// listeners, so handlers still waiting on in-progress entries stay registered.
			ArrayList<Map.Entry<String, ReplyDataCustom>> l = new ArrayList<Map.Entry<String, ReplyDataCustom>>(
					mMap.entrySet());
			if (l == null || l.size() <= 0)
				return;
			for (Map.Entry<String, ReplyDataCustom> e : l)
				if (e.getValue().mData != null
						&& e.getValue().mHandlerList != null)
					e.getValue().mHandlerList.clear();
		}

		/**
		 * Returns the entry's own list, not a copy, or null when the name is unknown.
		 */
		public List<HandlerEntity> getListenerList(String name) {
			// map is synchronized so no worry
			ReplyDataCustom replyData = mMap.get(name);
			return (replyData != null) ? replyData.mHandlerList : null;
		}

		public int getReason(String name) {
			if (!mMap.containsKey(name))
				return REASON_ENTRY_NOTEXIST;
			return mMap.get(name).mReason;
		}

		public ReplyData getReplyData(String name) {
			if (!mMap.containsKey(name))
				return null;
			return mMap.get(name).mData;
		}

		/**
		 * Replaces any existing entry outright, so that entry's listener list is dropped too.
		 */
		public void insertReplyData(String name, ReplyData data, int reason) {
			mMap.put(name, new ReplyDataCustom(data, reason));
		}

		public boolean isExist(String name) {
			return mMap.containsKey(name);
		}

		/**
		 * Matches the pair by reference, as addListener does; an unknown name does nothing.
		 */
		protected void removeListener(String name, Handler handler,
				Object userObject) {
			ReplyDataCustom replyData = mMap.get(name);
			if (replyData != null)
				for (int idx = 0; idx < replyData.mHandlerList.size(); ++idx)
					if (replyData.mHandlerList.get(idx).mHandler == handler
							&& replyData.mHandlerList.get(idx).mUserData == userObject)
						replyData.mHandlerList.remove(idx);
		}

		/**
		 * Unlike insertReplyData, an existing entry keeps its listener list and only its data and
		 * reason change.
		 */
		protected void updateReplyData(String name, ReplyData data, int reason) {
			// find if it exist
			ReplyDataCustom currentData = mMap.get(name);

			if (currentData == null)
				insertReplyData(name, data, reason);
			else {
				currentData.mData = data;
				currentData.mReason = reason;
			}
		}

		private class ReplyDataCustom implements ReplyDataInterface {
			public ReplyData mData;
			public int mReason;
			// listeners for this kinds of data
			protected List<HandlerEntity> mHandlerList = new ArrayList<HandlerEntity>();

			public ReplyDataCustom(ReplyData data, int reason) {
				mReason = reason;
				mData = data;
			}

			@Override
			public void addHandler(Handler handler, Object userData) {
				mHandlerList.add(new HandlerEntity(handler, userData));
			}

			@Override
			public final List<HandlerEntity> getHanderList() {
				return mHandlerList;
			}
		}
	}

	// END.(communication between data loader and UI)

	private final int mScheduleCheckerFireInterval = 20000; // 20 sec

	/**********************************************************
	 * build-in scheduler.
	 *********************************************************/
	private class ScheduleChecker implements Runnable {
		/**
		 * mRefreshRate and mLastUpdate are both in seconds; mLastUpdate is the time elapsed since
		 * this adapter last loaded.
		 */
		private class ScheduleItem {
			int mId = 0;
			ScheduleCheckerAdapter mAdapter = null;
			int mRefreshRate = 0;
			int mLastUpdate = 0;

			ScheduleItem(ScheduleCheckerAdapter adapter, int refreshRate,
					int id) {
				mAdapter = adapter;
				mRefreshRate = refreshRate;
				mId = id;
			}
		}

		private String LOGCAT_ID = "scheduleChecker";
		private Handler mHandler = null;
		/**
		 * The tick period; run converts it to whole seconds when advancing each counter.
		 */
		private int mFireTime = 0; // define in milli second
		private boolean mKilled = false;

		List<ScheduleItem> mCallback = Collections
				.synchronizedList(new ArrayList<ScheduleItem>());
		List<Preference.TimeRange> mUpdateTimeSlots = null;

		public ScheduleChecker(Handler handler, int fireTime,
				List<Preference.TimeRange> updateTimeSlots) {
			mHandler = handler;
			mFireTime = fireTime;
			mUpdateTimeSlots = updateTimeSlots;
		}

		/**
		 * Removing any item with the same id first keeps ids unique, so re-adding an id replaces
		 * its adapter and resets its counter.
		 */
		public void addAdapter(ScheduleCheckerAdapter adapter,
				int refreshRate, int id) {
			removeAdapter(id);
			mCallback.add(new ScheduleItem(adapter, refreshRate, id));
		}

		/**
		 * Setting mKilled makes later scheduleNext calls no-ops, so a run already in progress
		 * cannot repost itself.
		 */
		public void interrupt() {
			mHandler.removeCallbacks(this);
			mKilled = true;
		}

		public void removeAdapter(int id) {
			for (ScheduleItem item : mCallback)
				if (item.mId == id) {
					mCallback.remove(item);
					break;
				}
		}

		/**
		 * A reset counter means the next load waits a full refresh interval again.
		 */
		public void resetAdapter(int id) {
			for (ScheduleItem item : mCallback)
				if (item.mId == id)
					item.mLastUpdate = 0;
		}

		@Override
		public void run() {
			// check legal time range
			boolean proceed = true;
			// A null or empty slot list allows every hour. Each range includes its start hour and
			// excludes its end hour: start 7 and end 22 allow 07:00 to 21:59, and a range whose
			// start is not below its end never matches.
			if (mUpdateTimeSlots != null && mUpdateTimeSlots.size() > 0) {
				int hour24 = Calendar.getInstance().get(
						Calendar.HOUR_OF_DAY);
				boolean find = false;

				Iterator<Preference.TimeRange> refIt = mUpdateTimeSlots.iterator();
				while (refIt != null && refIt.hasNext()) {
					Preference.TimeRange t = refIt.next();
					if ((hour24 >= t.mStart) && (hour24 < t.mEnd)) {
						find = true;
						break;
					}
				}

				if (!find)
					proceed = false;
			}

			if (proceed == true) {
				// request data
				for (ScheduleItem item : mCallback) {
					if (item.mRefreshRate == 0) { // 0 means disabled
						Log.v(LOGCAT_ID, mLoaderId
								+ ": ==== auto refreshing disabled ====");
						item.mLastUpdate = 0;
					} else {
						// Each tick adds 20 seconds (20000 / 1000). With a refresh rate of 60, the
						// counter reads 20, 40 and then 60, so the load fires on the third tick
						// and the counter returns to 0.
						item.mLastUpdate += mFireTime / 1000;
						if (item.mLastUpdate >= item.mRefreshRate) {
							Log.v(LOGCAT_ID, mLoaderId
									+ ": ==== time for data refreshing ====");
							item.mAdapter.startLoad(item.mId);

							// refresh for next
							item.mLastUpdate = 0;
						} else
							Log.d(LOGCAT_ID, mLoaderId
									+ ": Not yet for refreshing, elapsed "
									+ item.mLastUpdate
									+ " target "
									+ item.mRefreshRate);
					}
				}
			} else
				Log.v(LOGCAT_ID, mLoaderId
						+ ": This is not allowed time-slot for updating");

			// next schedule
			scheduleNext();
		}

		public void scheduleNext() {
			if (mKilled)
				return;

			if (mHandler != null) {
				// Removing any pending post first keeps at most one scheduled run, even when
				// scheduleNext is called both from outside and from run.
				mHandler.removeCallbacks(this);
				mHandler.postDelayed(this, mFireTime);
				Log.v(LOGCAT_ID, mLoaderId + ":schedule update checker");
			}
		}

		/**
		 * The elapsed counter is kept, so if the new rate is at or below the time already elapsed,
		 * the load fires on the next allowed tick.
		 */
		public void setUpdateRate(int id, int refresh) {
			for (ScheduleItem item : mCallback)
				if (item.mId == id)
					item.mRefreshRate = refresh;
		}

		/**
		 * The new slots take effect from the next tick.
		 */
		public void setUpdateTimeSlot(List<Preference.TimeRange> timeSlot) {
			mUpdateTimeSlots = timeSlot;
		}
	}

	// BEGIN.APIs
	protected void checkerAddAdapter(ScheduleCheckerAdapter adapter,
			int refreshRate, int id) {
		if (mRefreshTask != null)
			mRefreshTask.addAdapter(adapter, refreshRate, id);
	}

	private void checkerInterrupt() {
		if (mRefreshTask != null)
			mRefreshTask.interrupt();
	}

	protected void checkerResetAdaptar(int id) {
		if (mRefreshTask != null)
			mRefreshTask.resetAdapter(id);
	}

	protected void checkerScheduleNext() {
		if (mRefreshTask != null)
			mRefreshTask.scheduleNext();
	}

	protected void checkerSetUpdateRate(int id, int refresh) {
		if (mRefreshTask != null)
			mRefreshTask.setUpdateRate(id, refresh);
	}

	protected void clearHandler(ReplyDataMap map) {
		map.clearAllListener();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false lets the Handler's own handleMessage deal with the message; the checker
		// only posts Runnables, which bypass this callback.
		return false;
	}

	private ScheduleChecker mRefreshTask = null;
	private Context mContext = null;

	public void mountService(Context ctx) {
		// new Handler(this) binds to the calling thread's Looper, so this must be called on a
		// thread that has one. The checker is built with the 20-second interval and the resolved
		// time slots from Preference, but it is not started here.
		mContext = ctx;
		Preference pref = new Preference(ctx);
		mRefreshTask = new ScheduleChecker(new Handler(this),
				mScheduleCheckerFireInterval, pref.resolveAutoUpateTime(pref
						.getUpdateTimeSlots()));
	}

	/**
	 * Subclasses implement how data for the given id is loaded.
	 */
	public abstract void performRefreshData(int id);

	public void refreshUpdateTimeSlots() {
		// Rereads the slots from preferences and hands them to the existing checker, so
		// mountService must have run first.
		Preference pref = new Preference(mContext);
		mRefreshTask.setUpdateTimeSlot(pref.resolveAutoUpateTime(pref
				.getUpdateTimeSlots()));
	}

	@Override
	public void onDestroy() {
		// The checker is stopped before the service is torn down, so no queued tick runs
		// afterwards.
		checkerInterrupt();
		super.onDestroy();
	}

	// END.APIs

	protected Message createMessage(int reason, int what) {
		// Message.obtain takes a message from the system pool; only arg1 and what are set, and no
		// target is attached, so the caller has to deliver it.
		Message msg = Message.obtain();
		msg.arg1 = reason;
		msg.what = what;
		return msg;
	}

	protected void postHandlerMessage(Handler handler, int reason, int result,
			int what) {
		// A null handler makes this a no-op.
		if (handler != null) {
			Message msg = Message.obtain();
			msg.arg1 = reason;
			msg.arg2 = result;
			msg.what = what;
			handler.sendMessage(msg);
		}
	}
}
