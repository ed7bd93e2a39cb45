package com.jalrarex.trafficSpotHK.dataReader;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Map;

/**
 * Lookup of route points by the id in the first CSV column.
 */
interface MapLocationDictionaryInf {

	/*
	 * Retrieve the route by route id, the queried id is string. its name is serialID in csv
	 */
	public List<LatLng> getRouteById(String id);

	/*
	 * retrieve all the dictionary
	 */
	public Map<String, List<LatLng>> getDictionary();
}
