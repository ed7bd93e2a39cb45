package com.jalrarex.trafficSpotHK.dataLoader;

/**
 * Payload handed to ChoreNews through signalTask; mUrl goes to NewsReader unchecked.
 */
public class ChoreNewsRequestMessage {
    //url to fetch the news from
    public String mUrl = null;

    public ChoreNewsRequestMessage(String url) {
        mUrl = url;
    }
}
