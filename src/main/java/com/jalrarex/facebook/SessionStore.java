package com.jalrarex.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Helper class used to save the Facebook session information to a shared
 * preference.
 */
public class SessionStore {

	private static final String TOKEN = "fb_access_token";
	private static final String EXPIRES = "fb_expires_in";
	private static final String KEY = "fb_session";

	/**
	 * Saves the Facebook session information.
	 * 
	 * @param session
	 *            The Facebook session.
	 * @param context
	 *            The Android context.
	 * @return <code>true</code> if the Facebook session information was saved,
	 *         <code>false</code> otherwise.
	 */
	public static boolean save(Facebook session, Context context) {
		// All methods share one private preferences file, so clear removes both the token and the
		// expiry.
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
				.edit();
		editor.putString(TOKEN, session.getAccessToken());
		editor.putLong(EXPIRES, session.getAccessExpires());
		// The result of the synchronous commit is returned to the caller.
		return editor.commit();
	}

	/**
	 * Restores the Facebook session information.
	 * 
	 * @param session
	 *            The Facebook session.
	 * @param context
	 *            The Android context.
	 * @return <code>true</code> if the Facebook session was restored,
	 *         <code>false</code> otherwise.
	 */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);
		session.setAccessToken(savedSession.getString(TOKEN, null));
		// A missing expiry reads as 0. The return value comes only from isSessionValid on the
		// restored values.
		session.setAccessExpires(savedSession.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}

	/**
	 * Clears the saved Facebook session information.
	 * 
	 * @param context
	 *            The Android context.
	 */
	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE)
				.edit();
		editor.clear();
		editor.commit();
	}
}
