/*
 * Contract for overlays that place their own markers on the map.
 */
package com.jalrarex.trafficSpotHK.mapOverlays;

public interface MapMakerInf {
	public void drawMarker();

}
