package com.jalrarex.trafficSpotHK.dataStorage;

import com.google.android.gms.maps.model.LatLng;

/**
 * @brief A saved map position with its title and zoom level
 */
public class MapBookmark {
    public int mId;
    public String mTitle;
    public LatLng mMapCenter;
    public int mZoomLevel;

    /**
     * Coordinates arrive as millionths of a degree; for example, latitude 22300000 becomes 22.3.
     */
    public MapBookmark(int id, String title, int zoomLevel, int latitude, int longitude) {
        mId = id;
        mTitle = title;
        mMapCenter = new LatLng((double)latitude/1000000, (double)longitude/1000000);
        mZoomLevel = zoomLevel;
    }
}
