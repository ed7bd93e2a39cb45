/*
 * Stores the app's user settings in one private SharedPreferences file, each under its own key
 * with a fallback default for when the key is absent. Each setter opens an editor, writes one key
 * (two for the token pair) and commits it at once. The getters read from the same
 * SharedPreferences object, so this class caches no values of its own. The options methods build
 * fresh lists whose positions are the values some settings store. resolveAutoUpateTime turns a
 * stored auto-update index into a list of TimeRange pairs.
 */
package com.jalrarex.trafficSpotHK.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrarex.trafficSpotHK.R;

import java.util.ArrayList;
import java.util.List;

public class Preference {
	
	/**
	 * These are the stored speed type values, and their order matches the label positions returned
	 * by getSpeedTypeOptions.
	 */
	public static final int SPEED_TYPE_DISABLE = 0;
	public static final int SPEED_TYPE_TD = 1;
	public static final int SPEED_TYPE_GOOGLE = 2;
	
	/**
	 * This is a non-static inner class, so each instance needs an enclosing Preference, and only
	 * resolveAutoUpateTime creates one.
	 */
	public class TimeRange {
		public int mStart;
		public int mEnd;
		
		TimeRange(int start, int end) {
			mStart = start;
			mEnd = end;
		}
	}
	
	/**
	 * The getters return these fallbacks when their key has never been written.
	 */
	final int UPDATETIMESLOT_DEFAULT = 1;
	final int IMAGE_COUNT_DEFAULT = 6;
	/**
	 * These give 120 and 300, and each is an entry of getRefreshRateOptions or
	 * getSpeedMapRefreshRateOptions, so the default is always one of the offered choices.
	 */
	final int REFRESH_RATE_DEFAULT = 60*2;
	final int REFRESH_RATE_SPEEDMAP_DEFAULT = 60*5;
	final int LATEST_VERSION_DEFAULT = 0;
	final int WIDGET_NEWS_POS = 0;
	final int LANG_DEFAULT = 0;
	final int SPEED_TYPE_DEFAULT = SPEED_TYPE_TD;
	
	private Context mContext = null;
	/**
	 * The keys are plain strings in one file, so renaming a key leaves the old value unread and
	 * the getter falls back to its default.
	 */
	final String PREFS_NAME = "TrafficSpotPreferenceFile";
	final String KEY_IMAGE_COUNT = "ImageCount";
	final String KEY_REFRESH_RATE_IMAGENEWS = "RefreshRate";
	final String KEY_REFRESH_RATE_SPEEDMAP = "RefreshRateSpeedMap";
	final String KEY_LATEST_CHANGES_VERSION = "LatestChangesVersion";
	final String KEY_WIDGET_NEWS_POS = "WidgetNewsPos";
	final String KEY_UPDATETIMESLOT = "AutoUpdate";
	final String KEY_FB_TOKEN = "FB_TOKEN";
	final String KEY_FB_TOKEN_EXPIRES = "FB_EXPIRES";
	final String KEY_LANG = "Language";
	final String KEY_SPEED_TYPE = "SpeedType";
	
    private SharedPreferences mSettings;
    
    public Preference(Context context) {
    	mContext = context;
    	// MODE_PRIVATE keeps the file to this app, and instances opened on the same name see the
    	// same stored values.
    	mSettings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * This takes the last entry of getImageCountOptions, 16, which is the largest only because
     * that list is written in ascending order.
     */
    public int getImageCountMax() {
    	List<Integer> list = getImageCountOptions();
    	return list.get(list.size() - 1);
    }
    
    public List<Integer> getImageCountOptions() {
    	// A new list is built on each call, so a caller may change it without affecting later
    	// calls.
    	int[] list = { 4, 6, 8, 10, 12, 14, 16 };
    	List<Integer> ret = new ArrayList<Integer>();
    	for (int i = 0; i < list.length; i++) {
    		ret.add(list[i]);
    	}
    	
    	return ret;
    }
    
    public void setImageCount(int count) {
    	SharedPreferences.Editor editor = mSettings.edit();
    	editor.putInt(KEY_IMAGE_COUNT, count);
    	// commit writes to disk before returning, and its boolean result is not checked.
    	editor.commit();
    }
    
    /**
     * Returns SPEED_TYPE_TD when nothing has been stored, and the stored value is not checked
     * against the three constants.
     */
    public int getSpeedType() {
    	return mSettings.getInt(KEY_SPEED_TYPE, SPEED_TYPE_DEFAULT);
    }
    
    public int getImageCount() {
    	return mSettings.getInt(KEY_IMAGE_COUNT, IMAGE_COUNT_DEFAULT);
    }
    
    public void setAutoUpdate(int value) {
    	SharedPreferences.Editor editor = mSettings.edit();
    	editor.putInt(KEY_UPDATETIMESLOT, value);
    	editor.commit();
    }
    
    /**
     * Returns an index into getAutoUpdateOptions, default 1, which resolveAutoUpateTime maps to
     * two ranges.
     */
    public int getUpdateTimeSlots() {
    	return mSettings.getInt(KEY_UPDATETIMESLOT, UPDATETIMESLOT_DEFAULT);
    }
    
    public int getImageNewsRefreshRate() {
    	return mSettings.getInt(KEY_REFRESH_RATE_IMAGENEWS, REFRESH_RATE_DEFAULT);
    }
    
    public void setImageNewsRefreshRate(int sec) {
    	SharedPreferences.Editor editor = mSettings.edit();
    	editor.putInt(KEY_REFRESH_RATE_IMAGENEWS, sec);
    	editor.commit();
    }
    
    public int getSpeedMapRefreshRate() {
    	return mSettings.getInt(KEY_REFRESH_RATE_SPEEDMAP, REFRESH_RATE_SPEEDMAP_DEFAULT);
    }
    
    public List<Integer> getSpeedMapRefreshRateOptions() {
    	// Zero is the first choice, and 60*5 to 60*15 give 300, 600 and 900.
    	int[] list = { 0, 60*5, 60*10, 60*15 };
    	List<Integer> ret = new ArrayList<Integer>();
    	for (int i = 0; i < list.length; i++) {
    		ret.add(list[i]);
    	}
    	
    	return ret;
    }
    
    public void setSpeedType(int type) {
    	SharedPreferences.Editor editor = mSettings.edit();
    	editor.putInt(KEY_SPEED_TYPE, type);
    	editor.commit();
    }
    
    public void setSpeedMapRefreshRate(int sec) {
    	SharedPreferences.Editor editor = mSettings.edit();
    	editor.putInt(KEY_REFRESH_RATE_SPEEDMAP, sec);
    	editor.commit();
    }
    
    /**
     * Position 0 is the auto entry, matching LANG_DEFAULT, so setLanguage and getLanguage work
     * with indices into this list.
     */
    public List<String> getLanguageOptions() {
    	List<String> ret = new ArrayList<String>();
    	ret.add("Auto/自動");
    	ret.add("中文繁體");
    	ret.add("English");
    	
    	return ret;
    }
    
    public void setLanguage(int lang) {
       	SharedPreferences.Editor editor = mSettings.edit();
    	editor.putInt(KEY_LANG, lang);
    	editor.commit();
    }
    
    public int getLanguage() {
    	return mSettings.getInt(KEY_LANG, LANG_DEFAULT);
    }
    
    public List<Integer> getRefreshRateOptions() {
    	// The entries are 0, 120, 240, 360 and 600, so the default of 120 is position 1.
    	int[] list = { 0, 60*2, 60*4, 60*6, 60*10 };
    	List<Integer> ret = new ArrayList<Integer>();
    	for (int i = 0; i < list.length; i++) {
    		ret.add(list[i]);
    	}
    	return ret;
    }
    
    public List<String> getAutoUpdateOptions() {
    	
    	// These four labels sit at positions 0 to 3, the same indices that resolveAutoUpateTime
    	// handles.
    	final String[] list = { mContext.getString(R.string.always),
    							mContext.getString(R.string.autoupdate_option1),
    							mContext.getString(R.string.autoupdate_option2),
    							mContext.getString(R.string.autoupdate_option3) };
    	List<String> ret = new ArrayList<String>();
    	for (int i = 0; i < list.length; i++) {
    		ret.add(list[i]);
    	}
    	return ret;
    }
    
    
    /**
     * Any index outside 0 to 3 falls to default and returns an empty list, the same result as case
     * 0. For example, index 2 gives a list holding (8, 10) and (17, 19).
     */
    public List<TimeRange> resolveAutoUpateTime(int index) {
    	List<TimeRange> ret = new ArrayList<TimeRange>();
    	
    	switch(index) {
    	case 0:// always, return an empty array
    		break;
    	case 1:
    		ret.add(new TimeRange(8, 9));
    		ret.add(new TimeRange(17, 18));
    		break;
    	case 2:
    		ret.add(new TimeRange(8, 10));
    		ret.add(new TimeRange(17, 19));
    		break;
    	case 3:
    		ret.add(new TimeRange(7, 10));
    		ret.add(new TimeRange(17, 20));
    		break;
    	default:
    		break;
    	}
    	
    	return ret;
    }
    
    
    // Obtain the last change version
    public int getLatestChangesVersion() {
    	return mSettings.getInt(KEY_LATEST_CHANGES_VERSION, LATEST_VERSION_DEFAULT);
    }
    
    // Store the given version under KEY_LATEST_CHANGES_VERSION
    public void setLatestChangesVersion(int version) {
    	SharedPreferences.Editor editor = mSettings.edit();
    	editor.putInt(KEY_LATEST_CHANGES_VERSION, version);
    	editor.commit();
    }
    
    public void setWidgetNewsPosition(int index) {
    	SharedPreferences.Editor editor = mSettings.edit();
    	editor.putInt(KEY_WIDGET_NEWS_POS, index);
    	editor.commit();
    }
    
    public int getWidgetNewsPosition() {
    	return mSettings.getInt(KEY_WIDGET_NEWS_POS, WIDGET_NEWS_POS);
    }
    
    /**
     * Both values have defaults when unset, 0 for the expiry and null for the token.
     */
    public long getFacebookExpires() {
    	return mSettings.getLong(KEY_FB_TOKEN_EXPIRES, 0);
    }
    
    public String getFacebookToken() {
    	return mSettings.getString(KEY_FB_TOKEN, null);
    }
    
    /**
     * The token and expiry go through a single editor and one commit, so both are written
     * together.
     */
    public void setFacebookInfo(String token, long expires) {
    	SharedPreferences.Editor editor = mSettings.edit();
    	editor.putString(KEY_FB_TOKEN, token);
    	editor.putLong(KEY_FB_TOKEN_EXPIRES, expires);
    	editor.commit();
    }
    
    public List<String> getSpeedTypeOptions() {
    	// The labels at positions 0, 1 and 2 match SPEED_TYPE_DISABLE, SPEED_TYPE_TD and
    	// SPEED_TYPE_GOOGLE.
    	final String[] list = { mContext.getString(R.string.speed_type_off),
    			mContext.getString(R.string.speed_type_td),
    			mContext.getString(R.string.speed_type_google) };
    	List<String> ret = new ArrayList<String>();
    	for (int i = 0; i < list.length; i++) {
    		ret.add(list[i]);
    	}
    	return ret;
    }
}
