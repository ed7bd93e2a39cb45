/*
 * Base for background jobs run on their own thread. run() loops, blocking on a semaphore until
 * signalTask stores the request and releases a permit. It then passes that request to the
 * subclass's execute and, if a handler was set, posts a completion message carrying the user
 * object. Interrupting the thread while it waits ends the loop.
 */
package com.jalrarex.trafficSpotHK.dataLoader;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.Semaphore;

abstract public class Chore implements Runnable {
        final String LOGCAT_ID = "chore";

        static final int COMPLETED=200;
        Object mChoreInfo = null;
        private Semaphore mSem = new Semaphore(1);
        private Handler mChoreHandler = null; // for callback
        private Object mUserObj=null;

        private boolean mIsRun=false;

        Chore() {
            try {
                // Semaphore(1) starts with one permit; draining it keeps run() from calling
                // execute before any signal arrives.
                mSem.drainPermits();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public boolean isRunning() {return mIsRun;}

        abstract public void execute(Object info);

        private synchronized Object popInfo() {
            return mChoreInfo;
        }

        /**
         * Drops permits not yet taken, so signals pending at that moment do not start a job.
         */
        private synchronized void reset() {
            Log.v(LOGCAT_ID, "signalled to reset " + this);
            mSem.drainPermits();
        }

        public void run() {
            while (true) {
                try {
                    mSem.acquire();
                    Log.v(LOGCAT_ID, "start " + this + ", userObj = " + mUserObj);

                    execute(popInfo());

                    Log.v(LOGCAT_ID, "done " + this);
                    if (mChoreHandler != null) {
                        Message msg = Message.obtain();
                        // arg1 CHORE_CALLBACK and arg2 COMPLETED mark completion; obj carries the user
                        // object back to the caller.
                        msg.arg1 = ThreadManager.CHORE_CALLBACK;
                        msg.arg2 = COMPLETED;
                        msg.obj = mUserObj;
                        mChoreHandler.sendMessage(msg);
                    }

                    // Cleared only after execute and the completion message, so isRunning stays
                    // true for the whole job.
                    mIsRun=false;

                } catch (InterruptedException interEx) {
                    interEx.printStackTrace();
                    break;
                }
            }
        }

        public void setHandler(Handler handler) {
            mChoreHandler = handler;
        }

        public void setUserObject(Object obj) {
            mUserObj = obj;
        }

        /**
         * If two signals arrive before the worker wakes, the permit count reaches 2 and mChoreInfo
         * keeps only the second request, so execute runs twice with that request.
         */
        public synchronized void signalTask(Object info) {
            Log.v(LOGCAT_ID, "signalled to start " + this);
            mIsRun=true;
            mChoreInfo = info;
            mSem.release(); //will increment by unlock the lock to cause the other thread to stop waiting
        }
    }
