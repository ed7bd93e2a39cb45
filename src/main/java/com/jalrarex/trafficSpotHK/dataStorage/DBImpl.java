/*
 * Wraps one SQLite connection for the grid, link match and map bookmark tables, with small insert,
 * delete, count and query helpers on top. The constructor builds a DBHelper and opens the database
 * at once, which makes SQLiteOpenHelper run its create or upgrade step, so the version getters are
 * meaningful from then on. Query helpers return cursors that the caller must close. The grid and
 * bookmark queries return null when the query throws, while the link queries let exceptions reach
 * the caller.
 */
package com.jalrarex.trafficSpotHK.dataStorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.jalrarex.trafficSpotHK.dataStorage.DBConstant.Constants;

public class DBImpl {
    private DBHelper dbHelper;
    private SQLiteDatabase db = null;
    private Context mContext = null;
    private String LOGCAT_ID = "dbimpl";

    public DBImpl(Context c) {
        mContext = c;
        dbHelper = new DBHelper(mContext,
                DBConstant.Constants.DATABASE_NAME,
                null,
                DBConstant.Constants.DATABASE_VERSION);
        // Opening here runs onCreate or onUpgrade, which sets the helper's version fields read by
        // getDatabaseOldVersion and getDatabaseNewVersion.
        open();
    }

    public int getDatabaseOldVersion(){
    	return dbHelper.mOldVersion;
    }

    public int getDatabaseNewVersion(){
    	return dbHelper.mNewVersion;
    }

    public void close(){
    	db.close();
    }

    /**
     * Removes every grid row and returns true whether or not the delete succeeded; a failure is
     * only logged.
     */
    public boolean gridClear(){
    	try{
    		db.execSQL("delete from " + Constants.TABLE_TILED + ";");
    	}catch (Throwable ex){
    		Log.v(LOGCAT_ID, "Open database exception:" + ex.getMessage());
    	}
    	return true;
    }

    public int gridCount(){
        int ret = 0;
    	try{
    		// count(*) yields exactly one row, so moveToFirst and column 0 give the count; ret
    		// stays 0 if the query throws.
    		Cursor c = db.rawQuery("select count(*) from " + Constants.TABLE_TILED, null);
    		if(c!=null){
    			c.moveToFirst();
    			ret = c.getInt(0);
    			c.close();
    		}
    	} catch (SQLiteException ex) {
    		ex.printStackTrace();
    	}
    	return ret;
    }

    /**
     * Replaces the grid row whose _id is gridId. The old row is deleted first so that the insert
     * with the same primary key cannot clash. Returns the new row id, which equals gridId because
     * _id is an integer primary key, or -1 when the insert throws.
     */
    public int gridInfoUpdate(int gridId, int linkId) {
        int _gid;
        try {
            int result = db.delete(Constants.TABLE_TILED, Constants.PRI_KEY_ID + "=?", new String[]{Integer.toString(gridId)});
            Log.d(LOGCAT_ID, Integer.toString(result) + " is deleted");
        } catch (SQLiteException ex) {
            Log.v(LOGCAT_ID, "Insertion error:" + ex.getMessage());
        }
        try {
            // Create a row of values to insert
            ContentValues newTaskValues = new ContentValues();
            // Assign values for each row
            newTaskValues.put(Constants.PRI_KEY_ID, gridId);
            // The title is stored empty, so SQLGridStorage.getGridConfigure takes the title from
            // the link match instead.
            newTaskValues.put(Constants.TITLE_NAME, "");
            newTaskValues.put(Constants.LINK_ID, linkId);

            _gid = (int) db.insertOrThrow(Constants.TABLE_TILED, null, newTaskValues);
        } catch (SQLiteException ex) {
            Log.v(LOGCAT_ID, "Insertion error:" + ex.getMessage());
            _gid = -1;
        }
        return _gid;
    }

    public Cursor gridQuery(int gridId){
    	Cursor cursor = null;
    	try{
    		cursor = db.query(Constants.TABLE_TILED,
    		        null,
    		        Constants.PRI_KEY_ID + "=?",
    		        new String[]{Integer.toString(gridId)},
			        null, null, null);
    	} catch (SQLiteException ex) {
    		ex.printStackTrace();
    	}
    	return cursor;
    }

    public Cursor mapBookmarkQuery(){
    	Cursor cursor = null;
    	try{
    		// Returns all bookmark rows with no filter or order; the caller counts or walks them
    		// and must close the cursor.
    		cursor = db.query(Constants.TABLE_MAPBOOKMARK, null, null, null, null, null, null);
    	} catch (SQLiteException ex) {
    		ex.printStackTrace();
    	}
    	return cursor;
    }

    public Cursor mapBookmarkQuery(int id){
    	Cursor cursor = null;
    	try{
    		cursor = db.query(Constants.TABLE_MAPBOOKMARK,
			        null,
			        Constants.PRI_KEY_ID + "=?",
			        new String[]{Integer.toString(id)},
			        null, null, null);
    	} catch (SQLiteException ex) {
    		ex.printStackTrace();
    	}
    	return cursor;
    }

    public boolean linkClear(){
    	try{
    		db.execSQL("delete from " + Constants.TABLE_LINKMATCH + ";");
    	}catch (Throwable ex){
    		Log.v(LOGCAT_ID, "Open database exception:" + ex.getMessage());
    	}
    	return true;
    }

    public int linkCount(){
        int ret = 0;
    	try{
    		Cursor c = db.rawQuery("select count(*) from " + Constants.TABLE_LINKMATCH, null);
    		if(c!=null){
    			c.moveToFirst();
    			ret = c.getInt(0);
    			c.close();
    		}
    	} catch (SQLiteException ex) {
    		ex.printStackTrace();
    	}
    	return ret;
    }

    public void mapBookmarkRemove(int id) {
        try {
            // Deleting an id that has no row changes nothing and is not treated as an error.
            db.delete(Constants.TABLE_MAPBOOKMARK, Constants.PRI_KEY_ID + "=?", new String[]{Integer.toString(id)});
        } catch (Exception ex) {
            Log.v(LOGCAT_ID, "Insertion error:" + ex.getMessage());
        }
    }

    public int mapBookmarkInsert(int id, String title, int zoomLevel, int latitude, int longitude) {
        int _tid;
        try {
            // Deleting before inserting makes this an upsert keyed by id.
            db.delete(Constants.TABLE_MAPBOOKMARK, Constants.PRI_KEY_ID + "=?", new String[]{Integer.toString(id)});
        } catch (Exception ex) {
            Log.v(LOGCAT_ID, "Insertion error:" + ex.getMessage());
        }

        try {
            ContentValues newValues = new ContentValues();
            newValues.put(Constants.PRI_KEY_ID, id);
            newValues.put(Constants.MAP_ZOOM_LEVEL, zoomLevel);
            newValues.put(Constants.TITLE_NAME, title);
            newValues.put(Constants.MAP_CENTER_LAT, latitude);
            newValues.put(Constants.MAP_CENTER_LONG, longitude);
            // insert reports failure by returning -1 rather than throwing, so a failure yields -1
            // either way.
            _tid = (int) db.insert(Constants.TABLE_MAPBOOKMARK, null, newValues);
        } catch (SQLiteException ex) {
            Log.v(LOGCAT_ID, "Insertion error:" + ex.getMessage());
            _tid = -1;
        }
        return _tid;
    }

    /**
     * No row is deleted first, so inserting an id that already exists makes insert return -1;
     * linkClear empties the table for a full reload.
     */
    public int linkInsert(int id, String key, int parent_id, String title_en, String title_zh_tw, String url) {
        int _tid;
        try {
            ContentValues newValues = new ContentValues();
            newValues.put(Constants.PRI_KEY_ID, id);
            newValues.put(Constants.LOC_KEY, key);
            newValues.put(Constants.PARENT_NAME, parent_id);
            newValues.put(Constants.TITLE_NAME_EN, title_en);
            newValues.put(Constants.TITLE_NAME_ZH_TW, title_zh_tw);
            newValues.put(Constants.URL_NAME, url);
            _tid = (int) db.insert(Constants.TABLE_LINKMATCH, null, newValues);
        } catch (SQLiteException ex) {
            Log.v(LOGCAT_ID, "Insertion error:" + ex.getMessage());
            _tid = -1;
        }
        return _tid;
    }

    /**
     * Returns the children of a node, meaning rows whose parent_id equals the argument; exceptions
     * reach the caller.
     */
    public Cursor linkQuery(int parent_id) {
        return db.query(Constants.TABLE_LINKMATCH,
                null,
                Constants.PARENT_NAME + "=?",
                new String[]{Integer.toString(parent_id)},
                null, null, null, null);
    }

    public Cursor linkQueryById(int id) {
        return db.query(Constants.TABLE_LINKMATCH,
                null,
                Constants.PRI_KEY_ID + "=?",
                new String[]{Integer.toString(id)},
                null, null, null, null);
    }

    /**
     * Matches the key exactly; SQLite's default comparison is case-sensitive.
     */
    public Cursor linkQueryByKey(String key) {
        return db.query(Constants.TABLE_LINKMATCH,
                null,
                Constants.LOC_KEY + "=?",
                new String[]{key},
                null, null, null, null);
    }

    /**
     * Returns true only when a writable handle is obtained. If that throws, a read-only handle is
     * taken instead, and writes through db then raise exceptions that most helpers catch and log.
     * If the read-only open also throws, the exception leaves the constructor.
     */
    private boolean open() {
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null)
                return true;
        } catch (SQLiteException ex) {
            Log.v(LOGCAT_ID, "Open database exception:" + ex.getMessage());
            db = dbHelper.getReadableDatabase();
        }
        return false;
    }

    /**
     * Drops all three tables and rebuilds them through createTable, whose output depends on the
     * helper's new version. At version 13 only an empty LinkMatch comes back, and later grid and
     * bookmark queries throw inside their try and return null.
     */
    public void refreshDatabaseTables(){
    	db.execSQL("drop table if exists " + Constants.TABLE_LINKMATCH);
    	db.execSQL("drop table if exists " + Constants.TABLE_MAPBOOKMARK);
    	db.execSQL("drop table if exists " + Constants.TABLE_TILED);
    	dbHelper.createTable(db); //create all table
    }
}
