/*
 * Runs inside the Chore worker thread. It downloads the image with a ten-second read timeout and
 * decodes it into a Drawable. The result goes back in a CallbackMessage that echoes the URL and
 * the request's mArg0, so the receiver can match it to its request.
 */
package com.jalrarex.trafficSpotHK.dataLoader;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches one image URL per signal and posts the drawable back through the handler with arg1
 * DATA_TYPE_IMAGE.
 */
public class ChoreImage extends Chore{
    final int READ_TIMEOUT = 10000; //10 sec
    final String LOGCAT_ID = "imageloader";
    /**
     * Receives the image result; separate from the Chore completion handler, which gets only the
     * completion message.
     */
    private Handler mHandler=null;

    public class CallbackMessage {
        public String mUrl = null;
        public Drawable mDraw = null;
        public int mArg0 = 0;
        CallbackMessage(String url, Drawable draw, int arg0) {mUrl = url; mDraw = draw;  mArg0 = arg0;}
    }

    public ChoreImage(Handler hdler) {
        super();
        mHandler = hdler;
    }

    /**
     * Static, so decoding is serialized across every ChoreImage instance, while downloads can
     * still run in parallel.
     */
    static final Object token = new Object();
    private Drawable createDrawableFromURL(String urlStr) {
        Drawable img = null;
        URL url = null;
        try {
            url = new URL(urlStr);
            URLConnection con = url.openConnection();
            con.setReadTimeout(READ_TIMEOUT);
            InputStream s = (InputStream) con.getContent();
            if (s == null)
                Log.e(LOGCAT_ID, "null IS for " + urlStr);
            else {
                synchronized (token) {
                    img = Drawable.createFromStream(s, "src");
                }
                s.close();
                Log.v(LOGCAT_ID, "Create image from stream, " + this);
            }
        } catch (MalformedURLException ex) {
            // A malformed URL or an I/O failure leaves img null instead of propagating.
            img = null;
        } catch (IOException ie) {
            img = null;
        }
        return img;
    }


    public void execute(Object info) {
        ServiceDataLoaderImpl.ImageRequestMessage mInfo = (ServiceDataLoaderImpl.ImageRequestMessage)info;


        if (mInfo.mUrl != null) {
            Log.v(LOGCAT_ID, "start load " + mInfo.mUrl + ", " + this);
            // A failed download still posts a message, with mDraw null, so the receiver must
            // handle a null drawable.
            Drawable draw = createDrawableFromURL(mInfo.mUrl);
            Message msg = Message.obtain();
            msg.arg1 = ServiceDataLoaderImpl.DATA_TYPE_IMAGE;
            msg.obj = new CallbackMessage(mInfo.mUrl, draw, mInfo.mArg0);
            mHandler.sendMessage(msg);
        } else {
            // A null URL posts no message at all, so the requester gets no image reply for it.
            Log.e(LOGCAT_ID, "null url");
        }
    }
}
