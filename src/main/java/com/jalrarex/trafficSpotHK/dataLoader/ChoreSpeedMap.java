/*
 * Worker chore that reads speed items with SpeedMapReader from the request's URL. It posts them,
 * with that URL, to the handler given at construction.
 */
package com.jalrarex.trafficSpotHK.dataLoader;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalrarex.trafficSpotHK.dataReader.SpeedMapReader;

import java.util.List;

/**
 * Loads speed items for the requested URL and posts them with arg1 DATA_TYPE_SPEEDMAP.
 */
public class ChoreSpeedMap extends Chore {
    private final String LOGCAT_ID = "speedmap";
    /**
     * Gets the speed data; completion goes separately to the handler set by setHandler in the
     * Chore base.
     */
    private Handler mHandler=null;

    public class CallbackMessage {
        public String mUrl = null;
        public List<SpeedMapReader.SpeedItem> mData = null;
        public CallbackMessage(String url, List<SpeedMapReader.SpeedItem> data) {mUrl = url; mData = data;}
    }

    public ChoreSpeedMap(Handler hdler) {
        super();
        mHandler = hdler;
    }

    public void execute(Object info) {
        Log.d(LOGCAT_ID,"start");
        // The info must be a SpeedMapRequestMessage; any other type throws ClassCastException.
        ServiceDataLoaderImpl.SpeedMapRequestMessage reqInfo = (ServiceDataLoaderImpl.SpeedMapRequestMessage)info;
        SpeedMapReader linkReader = new SpeedMapReader();
        List<SpeedMapReader.SpeedItem> speedList = linkReader.getSpeedList(reqInfo.mUrl);
        // size() is called unguarded, so a null list throws before any message is sent and the
        // exception leaves run().
        Log.d(LOGCAT_ID,"speed returned with size "+speedList.size());
        Message msg = Message.obtain();
        msg.arg1 = ServiceDataLoaderImpl.DATA_TYPE_SPEEDMAP;
        // The URL travels with the list so the receiver can match results to requests.
        msg.obj = new CallbackMessage(reqInfo.mUrl, speedList);
        mHandler.sendMessage(msg);
    }

}
