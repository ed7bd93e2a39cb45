/*
 * Worker chore that reads journey times from the request's URL with JourneyTimeReader. It posts
 * the list, paired with that URL, to the handler given at construction.
 */
package com.jalrarex.trafficSpotHK.dataLoader;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalrarex.trafficSpotHK.dataReader.JourneyTimeReader;

import java.util.List;

/**
 * Loads journey times for the requested URL and posts them with arg1 DATA_TYPE_JOURNEY.
 */
public class ChoreJourney extends Chore {
    private final String LOGCAT_ID = "chorejourney";
    /**
     * Gets the data message; the Chore base posts its separate completion message to the handler
     * set by setHandler.
     */
    private Handler mHandler=null;

    public class CallbackMessage {
        public String mUrl = null;
        public List<JourneyTimeReader.JourneyTime> mData = null;
        public CallbackMessage(String url, List<JourneyTimeReader.JourneyTime> data) {mUrl = url; mData = data;}
    }

    public ChoreJourney(Handler hdler) {
        super();
        mHandler = hdler;
    }

    public void execute(Object info) {
        Log.d(LOGCAT_ID,"start");
        // The info must be a JourneyRequestMessage; any other type throws ClassCastException.
        ServiceDataLoaderImpl.JourneyRequestMessage reqInfo = (ServiceDataLoaderImpl.JourneyRequestMessage)info;
        JourneyTimeReader linkReader = new JourneyTimeReader();
        List<JourneyTimeReader.JourneyTime> list = linkReader.getJourneyTime(reqInfo.mUrl);
        // Calls size() with no null check, so a null list throws here, before any message is
        // posted, and the exception leaves run().
        Log.d(LOGCAT_ID,"speed returned with size "+list.size());
        Message msg = Message.obtain();
        msg.arg1 = ServiceDataLoaderImpl.DATA_TYPE_JOURNEY;
        // Carrying the URL lets the receiver tell which request this list answers.
        msg.obj = new CallbackMessage(reqInfo.mUrl, list);
        mHandler.sendMessage(msg);
    }

}
