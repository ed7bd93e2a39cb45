/*
 * Worker chore that fetches news items with NewsReader from the request's URL. It posts them, with
 * that URL, to the handler given at construction.
 */
package com.jalrarex.trafficSpotHK.dataLoader;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalrarex.trafficSpotHK.dataReader.NewsReader;

import java.util.List;

/**
 * Loads news items for the requested URL and posts them with arg1 DATA_TYPE_NEWS.
 */
public class ChoreNews extends Chore {
    private final String LOGCAT_ID = "newsloader";
    /**
     * Gets the news result; the Chore base posts completion separately to the handler set by
     * setHandler.
     */
    private Handler mHandler=null;

    public class CallbackMessage {
        public String mUrl = null;
        public List<NewsReader.NewsItem> mData = null;
        public CallbackMessage(String url, List<NewsReader.NewsItem> data) {mUrl = url; mData = data;}
    }

    public ChoreNews(Handler hdler) {
        super();
        mHandler = hdler;
    }

    public void execute(Object info) {
        Log.d(LOGCAT_ID,"start");
        // The request type here is ChoreNewsRequestMessage, not a ServiceDataLoaderImpl nested
        // class.
        ChoreNewsRequestMessage reqInfo = (ChoreNewsRequestMessage)info;
        NewsReader linkReader = new NewsReader();
        List<NewsReader.NewsItem> newsList = linkReader.getNewsList(reqInfo.mUrl);
        // A null list is only logged; the message below is still posted with mData null.
        if (newsList!=null)
            Log.d(LOGCAT_ID,"news returned with size "+newsList.size());
        else
            Log.d(LOGCAT_ID,"null news returned");
        Message msg = Message.obtain();
        // The type code comes from ServiceNewsLoaderImpl, unlike the other chores, which use
        // ServiceDataLoaderImpl codes.
        msg.arg1 = ServiceNewsLoaderImpl.DATA_TYPE_NEWS;
        msg.obj = new CallbackMessage(reqInfo.mUrl, newsList);
        mHandler.sendMessage(msg);
    }

}
