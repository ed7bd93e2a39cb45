/*
 * Base clustering item that holds a map position and the Context that subclasses use for string
 * resources. getType returns a tag that MarkerRenderer compares to choose styling and to downcast.
 */
package com.jalrarex.trafficSpotHK.mapOverlays;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public abstract class TrafficMarker implements ClusterItem{
	protected LatLng mPos;
	protected Context mContext;

	public TrafficMarker(Context c, LatLng pos) {
		mContext = c;
		mPos = pos;
	}

	@Override
	public LatLng getPosition() {
		return mPos;
	}

	public abstract String getType();
	public abstract int getSnippetCount();
	public abstract String getSnippets(int idx);

	public abstract String getTitle();
}
