/*
 * Stand-in for Google Play services' Projection: the visible region is the camera's target with
 * the span that a 256-pixel-tile map shows at its zoom on a square screen of 512 pixels.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final CameraPosition mCamera;

	Projection(CameraPosition camera) {
		mCamera = camera;
	}

	public VisibleRegion getVisibleRegion() {
		double half = 360.0 / Math.pow(2, mCamera.zoom);
		LatLng c = mCamera.target;
		return new VisibleRegion(new LatLngBounds(
				new LatLng(Math.max(-90, c.latitude - half), c.longitude - half),
				new LatLng(Math.min(90, c.latitude + half), c.longitude + half)));
	}
}
