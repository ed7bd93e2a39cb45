package com.jalrarex.trafficSpotHK.common;

public class Constants {

    /**
     * Integer identifiers for activity types; callers match on the value, so two names sharing a
     * value cannot be told apart.
     */
    public class ActivityType {
        public static final int ACTIVITY_CONFIG=10;
        public static final int ACTIVITY_MAPBOOKMARK=20;
        public static final int ACTIVITY_PREVIEW=20;
        public static final int ACTIVITY_ABOUT=30;
    }

    // update current location per 6 seconds (6000)
    public static final int LOC_UPDATE_INTERVAL = 6000;
    // or update current location per 50m change (50m)
    public static final int LOC_UPDATE_DISTANCE = 50;
    // Max map bookmark allowed
    public static final int MAX_MAP_BOOKMARK = 6;

    /**
     * Latitude and longitude are held as integers, not degrees; any reader must apply the same
     * scale to both.
     */
    public static final int DEFAULT_MAP_LATITUDE = 22302676;
    public static final int DEFAULT_MAP_LONGTITUDE= 114174042;
    public static final int DEFAULT_MAP_ZOOM= 18;

}
