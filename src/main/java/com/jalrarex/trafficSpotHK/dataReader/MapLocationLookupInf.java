package com.jalrarex.trafficSpotHK.dataReader;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface MapLocationLookupInf {

	/**
	 * One speed reading plus its route. mRoute is null when the dictionary has no entry for the
	 * id.
	 */
	public class MapSpeedInfo {
		public SpeedMapReader.SpeedItem mSpeedItem = null;
		public List<LatLng> mRoute = null;

		public MapSpeedInfo(SpeedMapReader.SpeedItem speedItem, List<LatLng> route) {
			mSpeedItem = speedItem;
			mRoute = route;
		}
	}

	/*
	 * extract the speed info and the route info
	 */
	public void setSpeedMapData(List<SpeedMapReader.SpeedItem> data);

	/*
	 * get the combined info
	 */
	public List<MapSpeedInfo> getLocationList();
}
