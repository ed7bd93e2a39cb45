/*
 * Keeps one text per numeric locale code in a synchronized map. The getters and setters that take
 * no locale pick the slot from the device locale through Utility.getLocale. The language-tag
 * setter maps "zh-tw" and "en" to those codes.
 */
package com.jalrarex.trafficSpotHK.common;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MultiLangString {
    private Context mContext;
    public static final int LOCALE_EN = 0;
    public static final int LOCALE_ZH_TW = 1;
    public static final int DEFAULT_LOCALE = -1;

    private Map<Integer,String> mLangMap = Collections.synchronizedMap(new HashMap<Integer, String>());

    public MultiLangString(Context context) {
        this.mContext = context;
    }

    public String getString() {
        return getString(Utility.getLocale(mContext));
    }

    /**
     * Returns null when nothing was stored for that locale.
     */
    public String getString(int locale) {
        return mLangMap.get(locale);
    }

    public void setString(int locale, String str) {
        mLangMap.put(locale, str);
    }

    public void setString(String str) {
        setString(Utility.getLocale(mContext), str);
    }

    /**
     * Any other tag is ignored, with case disregarded; a null tag throws NullPointerException.
     */
    public void setString(String lang, String str) {
        if (lang.equalsIgnoreCase("zh-tw"))
            setString(LOCALE_ZH_TW, str);
        else if (lang.equalsIgnoreCase("en"))
            setString(LOCALE_EN, str);
    }
}
