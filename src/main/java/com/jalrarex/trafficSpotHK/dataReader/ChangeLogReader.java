/*
 * Parses a change-log XML stream into one LogList per version element. The stream is given to the
 * constructor and read by getChangesLogFromStream through the inherited tag-node helpers. Each
 * LogList holds the version name and a list whose first entry is the date, followed by the change
 * texts in the user's language. getLangTag picks the per-language child element name from the
 * device locale.
 */
package com.jalrarex.trafficSpotHK.dataReader;

import android.content.Context;

import com.jalrarex.trafficSpotHK.common.MultiLangString;
import com.jalrarex.trafficSpotHK.common.Utility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class ChangeLogReader extends XMLReader
{
    /**
     * One version entry. As filled by getChangesLogFromStream, index 0 of mLog is the date text
     * and the change lines follow from index 1.
     */
    public class LogList
    {
        public String mVersion;
        public List<String> mLog;

        LogList(String ver)
        {
            mVersion = ver;
        }
        public void setLogList(List<String> log)
        {
            mLog = log;
        }
    }
    // == Variable ==
    private InputStream mIs = null;

    // == Constructor ==
    public ChangeLogReader(InputStream is)
    {
        super();
        mIs = is;
    }

    // == Methods ==
    public List<LogList> getChangesLogFromStream(Context context)
    {
        List<LogList> ret = Collections.synchronizedList(new ArrayList<LogList>());
        String lang = getLangTag(context);

        // read the xml
        Object[] object = getTagNodeFromStream(mIs, "//version-list/version");
        try
        {
            // A missing or empty match returns the empty list rather than null, so callers can
            // iterate without a check.
            if (object == null || object.length <= 0)
                return ret;

            for (int i = 0; i < object.length; ++i)
            {
                TagNode node_info = (TagNode)object[i];
                List<String> changeList = Collections.synchronizedList(new ArrayList<String>());
                if (node_info != null)
                {
                    // read title
                    String objVer = getTagValue(node_info.evaluateXPath("name"));

                    // read date
                    String objDate = getTagValue(node_info.evaluateXPath("date"));
                    // The date is added before any change, which keeps it at index 0 of each
                    // change list.
                    changeList.add(objDate);

                    // read change log
                    Object[] objChangesLog = node_info.evaluateXPath("changes_list/change");
                    if (objChangesLog != null && objChangesLog.length > 0)
                    {
                        for (int j = 0; j < objChangesLog.length; ++j)
                        {
                            TagNode changes_node_info = (TagNode)objChangesLog[j];
                            if (changes_node_info != null)
                            {
                                // Selects the child element named by the language tag, such as en
                                // or zh-tw, so only one language's text is kept. A change whose
                                // lookup yields null is skipped.
                                String objChange = getTagValue(changes_node_info.evaluateXPath(lang));
                                if (objChange != null)
                                    changeList.add(objChange);
                            }
                        }
                    }

                    LogList item = new LogList(objVer);
                    item.setLogList(changeList);
                    // add the version entry
                    ret.add(item);
                }
            }
        }
        catch (XPatherException e)
        {
            // An XPath error ends the whole loop, but the versions already added are still
            // returned.
            e.printStackTrace();
        }

        return ret;
    }

    // == Methods ==
    private String getLangTag(Context context)
    {
        String lang = "en";
        // Only the traditional-Chinese locale switches to zh-tw; every other locale falls back to
        // en.
        if (Utility.getLocale(context) == MultiLangString.LOCALE_ZH_TW)
            lang = "zh-tw";
        return lang;
    }
}
