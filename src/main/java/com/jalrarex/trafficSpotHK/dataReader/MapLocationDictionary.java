/*
 * Builds an id-to-route table from a text stream where each row is an id followed by
 * space-separated points, each point being comma-separated numbers. The constructor fills the map
 * once, and the two getters only read it afterwards.
 */
package com.jalrarex.trafficSpotHK.dataReader;

import com.csvreader.CsvReader;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapLocationDictionary implements MapLocationDictionaryInf {

	private Map<String, List<LatLng>> mMap = Collections.synchronizedMap(new HashMap<String, List<LatLng>>());

	public MapLocationDictionary(InputStream is) {

		if (is != null) {
			// The comma given here is replaced on the next line, so fields split on spaces and
			// each point keeps its commas.
			CsvReader reader = new CsvReader(new InputStreamReader(is), ',');
			reader.setDelimiter(' ');
			reader.setSkipEmptyRecords(true);

			try {
				while (reader.readRecord()) {
					int colCount = reader.getColumnCount();

					// A row needs an id plus at least two point fields; a later row with the same
					// id replaces the earlier route.
					if (colCount >= 3) {
						String id = reader.get(0);
						ArrayList<LatLng> pointList = new ArrayList<LatLng>();
						for (int i = 1; i < colCount; i++) {
							String strPoint = reader.get(i);
							LatLng point = parseCoordination(strPoint);
							if (point != null) {
								pointList.add(point);
							}
						}

						mMap.put(id, pointList);
					}
				}
			} catch (IOException e) {
				// A read error ends parsing, and rows already read stay in the map.
				e.printStackTrace();
			}
		}
	}

	private LatLng parseCoordination(String strPoints) {
		LatLng point = null;

		if ((strPoints != null) && (strPoints.length() != 0)) {// only check, not null and not empty
			int firstComma = strPoints.indexOf(",");
			int secondComma = strPoints.indexOf(",", firstComma + 1);
			// The first number is longitude and the second is latitude, so "114.17,22.30,0"
			// becomes LatLng(22.30, 114.17) and the rest is ignored.
			Float longtitude = Float.valueOf(strPoints.substring(0, firstComma));
			Float latitude = Float.valueOf(strPoints.substring(firstComma + 1, secondComma));
			point = new LatLng(latitude, longtitude);
		}

		return point;
	}

	@Override
	public Map<String, List<LatLng>> getDictionary() {
		return mMap;
	}

	@Override
	public List<LatLng> getRouteById(String id) {
		return (mMap != null) ? mMap.get(id) : null;
	}

}
