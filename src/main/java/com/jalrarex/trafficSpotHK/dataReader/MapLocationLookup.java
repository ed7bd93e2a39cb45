/*
 * Pairs each speed reading with the route stored under the same id in the dictionary, and keeps
 * the pairs in one list that each new batch replaces.
 */
package com.jalrarex.trafficSpotHK.dataReader;

import java.util.ArrayList;
import java.util.List;

public class MapLocationLookup implements MapLocationLookupInf {

	private MapLocationDictionaryInf mDict = null;
	private List<MapSpeedInfo> mData = new ArrayList<MapSpeedInfo>();

	public MapLocationLookup(MapLocationDictionaryInf dictionary) {
		mDict = dictionary;
	}

	/*
	 * Reset the formated list
	 */
	@Override
	public void setSpeedMapData(List<SpeedMapReader.SpeedItem> data) {
		mData.clear();

		if (data != null) {
			for (SpeedMapReader.SpeedItem item : data) {
				// For MapLocationDictionary the route is null when the id has no entry.
				mData.add(new MapSpeedInfo(item, mDict.getRouteById(item.mId)));
			}
		}
	}

	/*
	 * Return the combined speed and route list
	 */
	@Override
	public List<MapSpeedInfo> getLocationList() {
		return mData;
	}
}
