/*
 * Stand-in for the Facebook SDK's Facebook session (a sign-in service, not rebuilt here).
 * authorize() opens a local session and completes the listener on the main thread, request()
 * takes a post locally and answers a body without an error, and logout() ends the session.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private static final long SESSION_LENGTH = 60L * 60L * 1000L;
	private final String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;
	private int mPosts = 0;

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * Unlike the SDK, this asks the user nothing: activity and permissions are ignored and a local
	 * one-hour token is made.
	 */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		mAccessToken = "local-" + mAppId + "-" + System.currentTimeMillis();
		mAccessExpires = System.currentTimeMillis() + SESSION_LENGTH;
		final Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * Contacts no server, unlike the SDK: a POST gets a counted id, and any other method echoes
	 * the path.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod)
			throws MalformedURLException, IOException {
		if (!isSessionValid())
			return "{\"error\":{\"message\":\"no session\"}}";
		if ("POST".equals(httpMethod))
			return "{\"id\":\"" + graphPath + "/" + (++mPosts) + "\"}";
		return "{\"id\":\"" + graphPath + "\"}";
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		mAccessToken = null;
		mAccessExpires = 0;
		return "true";
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}
}
