/*
 * Opens the app's SQLite database and creates its tables, recording the versions seen at create or
 * upgrade time so that DBImpl and DataStorage can decide whether to migrate data and refresh
 * tables. The constructor seeds both version fields with the requested version, and onUpgrade
 * overwrites them with the real old and new versions before recreating tables. SQLiteOpenHelper
 * runs onCreate or onUpgrade only when the database is first opened, so the fields reflect an
 * upgrade only after getWritableDatabase or getReadableDatabase has run.
 */
package com.jalrarex.trafficSpotHK.dataStorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalrarex.trafficSpotHK.dataStorage.DBConstant.Constants;

public class DBHelper extends SQLiteOpenHelper {

    public int mOldVersion;
    public int mNewVersion;

    private static final String CREATE_TABLE_TILED
        = "create table " + Constants.TABLE_TILED + " (" + Constants.PRI_KEY_ID + " integer primary key, "
        + Constants.TITLE_NAME + " text not null, "
        + Constants.LINK_ID + " integer );";

    private static final String CREATE_TABLE_LINK
        = "create table " + Constants.TABLE_LINKMATCH + " (" + Constants.PRI_KEY_ID + " integer primary key, "
        + Constants.LOC_KEY + " text not null, "
        + Constants.TITLE_NAME_EN + " text not null, "
        + Constants.TITLE_NAME_ZH_TW + " text not null, "
        + Constants.URL_NAME + " text not null, "
        + Constants.PARENT_NAME + " integer );";

    private static final String CREATE_TABLE_MAPBOOKMARK
        = "create table " + Constants.TABLE_MAPBOOKMARK + " (" + Constants.PRI_KEY_ID + " integer primary key, "
        + Constants.TITLE_NAME + " text not null, "
        + Constants.MAP_ZOOM_LEVEL + " integer, "
        + Constants.MAP_CENTER_LAT + " integer, "
        + Constants.MAP_CENTER_LONG + " integer );";

    public DBHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Both fields still hold 0, the int default, when the constructor body runs. On a fresh
        // install or an unchanged version they therefore end up equal (for example both 13), and
        // DataStorage neither converts nor refreshes.
        if(mOldVersion == 0){
        	mOldVersion = version;
        }
        if(mNewVersion == 0){
        	mNewVersion = version;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	createTable(db);
    }

    public void createTable(SQLiteDatabase db){
    	Log.v("MyDBhelper onCreate", "Creating all the tables");
		try {
	        db.execSQL(CREATE_TABLE_LINK);
	        // Only LinkMatch is always created; the tiled and bookmark tables are made only below
	        // DATABASE_XML_TILEDnMAPBOOKMARK, so at version 13 they are not created.
	        if (mNewVersion < Constants.DATABASE_XML_TILEDnMAPBOOKMARK) {
	        	db.execSQL(CREATE_TABLE_TILED);
	        	db.execSQL(CREATE_TABLE_MAPBOOKMARK);
	        }
		} catch(SQLiteException ex) {
			// A table that already exists makes create table throw; the exception is logged and
			// swallowed, and the statements after it in the try are skipped.
			Log.v("Create table exception", ex.getMessage());
		}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("TaskDBAdaptar", "Upgrading from version " +
                oldVersion + "to " +
                newVersion);
        // Example: upgrading from 9 to 13 leaves mOldVersion 9 and mNewVersion 13, which makes
        // DataStorage convert the old data and then refresh the tables.
        mOldVersion = oldVersion;
        mNewVersion = newVersion;
    	onCreate(db);
    }
}
