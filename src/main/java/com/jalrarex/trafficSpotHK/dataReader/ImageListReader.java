/*
 * Declares the reading operations that build image lists as LinkTree hierarchies. It also supplies
 * a recursive debug logger that prints each node's id, English title and URL.
 */
package com.jalrarex.trafficSpotHK.dataReader;

import android.util.Log;

import com.jalrarex.trafficSpotHK.common.MultiLangString;

import java.io.InputStream;
import java.util.List;

public abstract class ImageListReader extends XMLReader
{
    // == Internal Variable ==
    final String LOGCAT_ID = "imagelistreader";

    // == Constructor ==
    public ImageListReader()
    {
    }

    // == Methods ==
    public abstract String getImageLinkFromUrl(String url);
    public abstract List<LinkTree> readImageListFromStream(InputStream is);
    public abstract List<LinkTree> readImageListFromUrl(String url);

    /**
     * Walks the tree depth-first. The message is logged before every node at this level, and each
     * child level gets a header naming its parent's id. A null list logs one warning and stops.
     */
    public void debugDumpLinkTree(List<LinkTree> mLinks, String message)
    {
        // check to see whether we manage to get the link tree
        if (mLinks == null)
        {
            Log.w(LOGCAT_ID, "emptied link tree");
        }
        else
        {
            for (LinkTree link : mLinks)
            {
                if (message != null)
                    Log.d(LOGCAT_ID, message);
                Log.d(LOGCAT_ID, "nodeId = " + Integer.toString(link.getNodeId()));
                Log.d(LOGCAT_ID, "title = " + link.getName(MultiLangString.LOCALE_EN));
                Log.d(LOGCAT_ID, "url = " + link.getUrl());
                if (link.getChildNode() != null)
                    debugDumpLinkTree(link.getChildNode(), "==Child Node of " + Integer.toString(link.getNodeId()) + "==");
            }
        }
    }
}
