/*
 * Runs queued task objects on background threads, one thread per registered Chore, and gives a
 * chore its next task when it reports completion. addThreadStack registers a chore and gives it
 * this manager's Handler. startNewTask signals a task to a given or idle chore, starting its
 * thread if needed, or queues the task. handleMessage receives COMPLETED callbacks and either
 * signals the oldest queued task to the same chore or interrupts its thread and clears its slot.
 */
package com.jalrarex.trafficSpotHK.dataLoader;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs tasks on registered chores, with at most one thread per chore. Tasks beyond the idle chores
 * wait in mPendingObject. A chore's completion message, arg2 COMPLETED, hands it the oldest waiting
 * task.
 */
public class ThreadManager implements Handler.Callback  {
	
	static final int CHORE_CALLBACK = 100;
	final String LOGCAT_ID = "threadmanager";
	/**
	 * Created without a Looper argument, so it is tied to the constructing thread's Looper, and
	 * completion messages are handled on that thread.
	 */
	private Handler mHandler;
	private Map<Chore,ThreadMangerUserInfo> mChoreThread = 
		Collections.synchronizedMap(new HashMap<Chore,ThreadMangerUserInfo>());
	/**
	 * Tasks waiting for a chore, oldest first; they are always taken from index 0.
	 */
	private List<Object> mPendingObject = new ArrayList<Object>(); 
	
	public void insertTask(Object userObject) {
		startNewTask(null, userObject);
	}
	
	
	public ThreadManager() {
		super();
		mHandler = new Handler(this);
	}
	
	
	/**
	 * Returns true when the task was signalled to a chore, false when userObject is null or the
	 * task was queued instead.
	 */
	public boolean startNewTask(Chore chore, Object userObject) {
		synchronized (mChoreThread) {
			List<Map.Entry<Chore, ThreadMangerUserInfo>> entries;
			Thread thread;
			
			if (userObject == null)
				return false;

			if (chore == null) {
				entries = new ArrayList<Map.Entry<Chore, ThreadMangerUserInfo>>(
						mChoreThread.entrySet());
				// The loop does not stop at the first match, so the last idle chore in map
				// iteration order is the one chosen.
				for (Map.Entry<Chore, ThreadMangerUserInfo> entry : entries) {
					if (entry.getValue() == null || entry.getValue().mThread == null){
						Log.d(LOGCAT_ID, "found new idle chore, " + entry.getKey());
						chore = entry.getKey();
					}
				}

				if (chore == null) {
					mPendingObject.add(userObject);
					Log.d(LOGCAT_ID, "all chore are occupied, stack into waiting list, stack size = " + mPendingObject.size());
					return false;
				}
			}
			ThreadMangerUserInfo userInfo = mChoreThread.get(chore);
			// A chore keeps its thread between tasks; a new thread starts only when the slot has
			// been cleared.
			if (userInfo.mThread == null) {
				userInfo.mThread = new Thread(chore);
				userInfo.mThread.start();
			}
			thread = userInfo.mThread;
			chore.setUserObject(chore);
			chore.signalTask(userObject);
			Log.d(LOGCAT_ID, "started " + thread);
			
			return true;
		}
	}
	
	
	/**
	 * Interrupts every running chore thread and removes all chores, so tasks inserted afterwards
	 * go to mPendingObject.
	 */
	public void flushThread() {
		synchronized (mChoreThread) {
			List<Map.Entry<Chore, ThreadMangerUserInfo>> entries = new ArrayList<Map.Entry<Chore, ThreadMangerUserInfo>>(
					mChoreThread.entrySet());
			for (Map.Entry<Chore, ThreadMangerUserInfo> entry : entries) {
				if (entry.getKey() != null && entry.getValue().mThread != null)
					entry.getValue().mThread.interrupt();
			}
			mChoreThread.clear();
		}
	}
	
	public void addThreadStack(Chore chore) {
		synchronized (mChoreThread) {
			chore.setHandler(mHandler);
			mChoreThread.put(chore, new ThreadMangerUserInfo(null));
		}
	}


	@Override
	public boolean handleMessage(Message msg) {
		
		switch (msg.arg1) {
		case CHORE_CALLBACK:
			Chore chore = (Chore)msg.obj;
			if (msg.arg2 == Chore.COMPLETED) {
				// steps to be taken if the chore thread is ended.
				Log.d(LOGCAT_ID, "thread completed");
				ThreadMangerUserInfo userInfo = mChoreThread.get(chore);
				if (userInfo == null)
					Log.e(LOGCAT_ID, "can't find the thread info, abort operations");
				else {
					if (mChoreThread.get(chore).mThread == null)
						Log.e(LOGCAT_ID, "Invalid thread id");
					// Example: with two tasks queued, this chore takes the first and the queue
					// drops to one; with none queued, the thread is interrupted and its slot set
					// to null so startNewTask creates a new one next time.
					if (mPendingObject.size() == 0) {
						Log.d(LOGCAT_ID, "destroy " + userInfo.mThread);
						mChoreThread.get(chore).mThread.interrupt();
						synchronized (mChoreThread) {
							userInfo.mThread = null;
						}
					}
					else {
						Object userObject = mPendingObject.get(0);
						Log.d(LOGCAT_ID, "start next " + userInfo.mThread + ", stack size = " + mPendingObject.size());
						mPendingObject.remove(0);
						startNewTask(chore, userObject);
					}
				}
			}
			break;
		}
		return false;
	}

	
	class ThreadMangerUserInfo {
		Thread mThread;
		
		ThreadMangerUserInfo(Thread thread) {
			super();
			mThread = thread;
		}
	}

}
