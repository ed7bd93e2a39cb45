/* Stand-in for Google Play services' Marker: a marker kept in its map's list until removed. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> mMap;
	private LatLng mPosition;
	private String mTitle;
	private String mSnippet;

	public Marker(List<Marker> map, MarkerOptions options) {
		mMap = map;
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setSnippet(String snippet) {
		mSnippet = snippet;
	}

	/**
	 * This and setVisible keep nothing, while the library changes how the marker is drawn.
	 */
	public void setIcon(BitmapDescriptor icon) {
	}

	public void setVisible(boolean visible) {
	}

	public void remove() {
		mMap.remove(this);
	}
}
