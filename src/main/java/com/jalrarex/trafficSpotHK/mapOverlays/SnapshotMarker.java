/*
 * Snapshot map item that holds a localized title, an image URL and a key for callers to read. It
 * carries no snippet text, so the renderer hides its snippet view.
 */
package com.jalrarex.trafficSpotHK.mapOverlays;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.jalrarex.trafficSpotHK.common.MultiLangString;

import java.util.Calendar;

public class SnapshotMarker extends TrafficMarker {
	private Calendar mLastUpdateTime;
	private String mUrl;
	private String mKey;
	private MultiLangString mTitle;
	public SnapshotMarker(Context c, LatLng pos, MultiLangString title, 
			String url, String key) {
		super(c, pos);
		mTitle = title;
		mUrl = url;
		mKey = key;
	}

	@Override
	public String getType() {
		return "snapshot";
	}


	@Override
	public String getTitle() {
		return mTitle.getString();
	}

	public String getUrl() {
		return mUrl;
	}
	
	public String getKey() {
		return mKey;
	}
	
	
	@Override
	public int getSnippetCount() {
		// No snippets; getSnippets returns null for any index.
		return 0;
	}


	@Override
	public String getSnippets(int idx) {
		return null;
	}
	
}
