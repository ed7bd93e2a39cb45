package com.jalrarex.trafficSpotHK.dataStorage;

public class DBConstant {
    public class Constants{
        /**
         * Changing this number makes the stored version differ on next open, and DataStorage then
         * drops and recreates every table.
         */
        public static final int DATABASE_VERSION = 13;		//change DB version to empty DB
        /**
         * Stored versions below this still keep grid and bookmark data in SQL tables, which
         * DataStorage copies to XML first.
         */
        public static final int DATABASE_XML_TILEDnMAPBOOKMARK = 10;	//Previous version, support XML only
        public static final String DATABASE_NAME = "datastorage";
        //Table name:
        public static final String TABLE_TILED = "tiledInfo";
        public static final String TABLE_LINKMATCH = "LinkMatch";
        public static final String TABLE_MAPBOOKMARK = "mapbookmark";

        //Field name in TABLE_TILED
        public static final String LINK_ID = "link_id";

        //Field name in TABLE_LINKMATCH
        public static final String LOC_KEY = "key";
        public static final String URL_NAME = "url";
        public static final String TITLE_NAME = "title";
        public static final String TITLE_NAME_EN = "title_en";
        public static final String TITLE_NAME_ZH_TW = "title_zh_tw";
        public static final String PARENT_NAME = "parent_id";

        //Field name in TABLE_MAPBOOKMARK
        public static final String MAP_ZOOM_LEVEL = "mapzoomlevel";
        public static final String MAP_CENTER_LAT = "mapcenterlat";
        public static final String MAP_CENTER_LONG = "mapcenterlong";

        /**
         * Shared primary-key column for all three tables.
         */
        public static final String PRI_KEY_ID = "_id";
    }
}
