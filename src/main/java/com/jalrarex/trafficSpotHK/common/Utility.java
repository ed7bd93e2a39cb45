/*
 * Static Android helpers for converting pixels and dp, reading screen width and the locale code,
 * switching the app locale, parsing "lat,lng" strings into LatLng, and detecting whether another
 * package's activity is on top of the task stack.
 */
package com.jalrarex.trafficSpotHK.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class Utility {
    public static int convertPixelToDP(WindowManager wm,int pixel) {
        Display d = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        // Scales by the physical horizontal dpi (xdpi), not the density bucket; with xdpi 320, 640
        // pixels become 640 / 2 = 320 dp.
        return (int)(pixel / (dm.xdpi / 160f));
    }

    public static int convertDPToPixel(WindowManager wm,int dp) {
        Display d = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        // Inverse of convertPixelToDP with the same xdpi factor; 100 dp at xdpi 320 gives 200
        // pixels. The result is truncated, so a round trip can lose a pixel.
        return (int)(dp * (dm.xdpi / 160f));
    }

    public static int getScreenWidthPixel(WindowManager wm){
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenWidthDP(WindowManager wm){
        return convertPixelToDP(wm,getScreenWidthPixel(wm));
    }

    /** Returns current locale, 0 = en. 1 = zh-tw */
    public static int getLocale(Context c) {
        // Stays LOCALE_EN unless the locale is Chinese, including when getISO3Language throws.
        int locale = MultiLangString.LOCALE_EN;
        Locale current = c.getResources().getConfiguration().locale;
        try {
            // A three-letter code such as "zho" contains "zh", so every Chinese region maps to
            // LOCALE_ZH_TW.
            if (current.getISO3Language().contains("zh"))
                locale = MultiLangString.LOCALE_ZH_TW;
        } catch (Exception ex) {
        }
        return locale;
    }

    /* Check if application goes to Background. */
    public static boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is fetched; if the list is empty, the method reports the app as not in
        // background.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static LatLng parseGeoPoint(String geoPoint) {
        if (geoPoint==null)
            return null;
        // Splits at the first comma: "22.3,114.1" gives "22.3" and "114.1". A string with no comma
        // makes indexOf return -1, and substring(0,-1) throws StringIndexOutOfBoundsException.
        String lat = geoPoint.substring(0,geoPoint.indexOf(","));
        String longti = geoPoint.substring(geoPoint.indexOf(",")+1,geoPoint.length());
        // Values are parsed as float, so precision beyond float is lost before widening to double.
        return new LatLng(Float.valueOf(lat),Float.valueOf(longti));
    }

    public static void setLocale(Context context, int lang) {
        Configuration cfg = new Configuration();
        // English is set as a Locale with language code "us". Any code other than the two known
        // ones falls back to the system configuration's language.
        if (lang == MultiLangString.LOCALE_EN)
            cfg.locale = new Locale("us");
        else if (lang == MultiLangString.LOCALE_ZH_TW)
            cfg.locale = new Locale("zh");
        else
            cfg.locale = new Locale(Resources.getSystem().getConfiguration().locale.getLanguage());

        context.getResources().updateConfiguration(cfg, null);
    }

    public static void showToastOnGoToBackground(Context context,int messageId) {
        // The toast is shown only while another package's activity is on top.
        if (Utility.isApplicationSentToBackground(context)) {
            Toast myToast = Toast.makeText(context, messageId, Toast.LENGTH_LONG);
            myToast.show();
        }
    }

}
