/*
 * Implements the grid and bookmark storage contract directly on the SQL tables through DBImpl;
 * DataStorage reads from it when migrating old data to the XML store. Bookmark centers are kept as
 * integer micro-degrees: writes multiply by 1,000,000 and the MapBookmark constructor divides
 * back. Grid rows hold a tile index and a link id, and reading them joins each row with its link
 * match row to get the address and, when the stored title is empty, the title. The tile count
 * comes from Preference, read fresh on each whole-grid read or write.
 */
package com.jalrarex.trafficSpotHK.dataStorage;

import android.content.Context;
import android.database.Cursor;

import com.jalrarex.trafficSpotHK.dataLoader.GridContainer;
import com.jalrarex.trafficSpotHK.dataLoader.GridContainerVer1;
import com.jalrarex.trafficSpotHK.dataReader.LinkTree;
import com.jalrarex.trafficSpotHK.preference.Preference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SQLGridStorage implements GridStorage {
    private SQLLinkMatch mSQLLinkMatch;
    private DBImpl mDb;
    private Preference mPreference;
    private Context mContext;

    public SQLGridStorage(DBImpl db, Context context, SQLLinkMatch sqlLinkMatch, Preference preference) {
        mDb = db;
        mContext = context;
        mSQLLinkMatch = sqlLinkMatch;
        mPreference = preference;
    }

    @Override
    public void removeMapBookmark(int index) {
        mDb.mapBookmarkRemove(index);
    }

    @Override
    public void updateMapBookmark(MapBookmark mapBookmark) {
        // The cast truncates toward zero, so latitude 22.3193039 becomes 22319303 and reads back
        // as 22.319303. The ±180 degree range gives at most 180,000,000, which fits in an int.
        mDb.mapBookmarkInsert(mapBookmark.mId, mapBookmark.mTitle, mapBookmark.mZoomLevel, (int)(mapBookmark.mMapCenter.latitude * 1000000), (int)(mapBookmark.mMapCenter.longitude * 1000000));
    }

    @Override
    public int getMapBookmarkCount() {
        int ret = 0;
    	Cursor c = mDb.mapBookmarkQuery();
        if(c!=null){
            // Counts the rows of the whole table; the result is 0 when the query failed and
            // returned null.
            ret =  c.getCount();
            c.close();
        }
        return ret;
    }

    @Override
    public MapBookmark getMapBookmark(int id) {
        MapBookmark ret = null;
    	Cursor c = mDb.mapBookmarkQuery(id);
        // ret stays null when no row has this id or the query failed.
        if(c!=null && c.getCount() > 0){
            c.moveToFirst();
            ret = new MapBookmark(
                    c.getInt(c.getColumnIndex(DBConstant.Constants.PRI_KEY_ID)),
                    c.getString(c.getColumnIndex(DBConstant.Constants.TITLE_NAME)),
                    c.getInt(c.getColumnIndex(DBConstant.Constants.MAP_ZOOM_LEVEL)),
                    c.getInt(c.getColumnIndex(DBConstant.Constants.MAP_CENTER_LAT)),
                    c.getInt(c.getColumnIndex(DBConstant.Constants.MAP_CENTER_LONG)));
        }
        if(c != null)
            c.close();
        return ret;
    }

    @Override
    public List<MapBookmark> getMapBookmark() {
        List<MapBookmark> ret = Collections.synchronizedList(new ArrayList<MapBookmark>());
    	Cursor c = mDb.mapBookmarkQuery();
        if(c!=null && c.getCount() > 0){
            c.moveToFirst();
            // The loop is bounded by getCount and advances with moveToNext, giving one bookmark
            // per row in cursor order; an empty or failed query yields an empty list.
            for(int i = 0; i < c.getCount(); i++){
                ret.add(new MapBookmark(
                        c.getInt(c.getColumnIndex(DBConstant.Constants.PRI_KEY_ID)),
                        c.getString(c.getColumnIndex(DBConstant.Constants.TITLE_NAME)),
                        c.getInt(c.getColumnIndex(DBConstant.Constants.MAP_ZOOM_LEVEL)),
                        c.getInt(c.getColumnIndex(DBConstant.Constants.MAP_CENTER_LAT)),
                        c.getInt(c.getColumnIndex(DBConstant.Constants.MAP_CENTER_LONG))));
                c.moveToNext();
            }
        }
        if(c != null)
            c.close();
        return ret;
    }

    @Override
    public void setGridConfigure(int index, String value) {
        // value must be the decimal link id, such as "42" as pruneGridKey returns. Anything else
        // makes parseInt throw NumberFormatException to the caller.
        mDb.gridInfoUpdate(index, Integer.parseInt(value));
    }

    /**
     * @brief Save the current grid and map configure information
     * @param tiledList tiled list data to store
     */
    @Override
    public void setGridConfigure(GridContainer tiledList) {
    	// Containers of any other type are ignored without error.
    	if(tiledList == null || !(tiledList instanceof GridContainerVer1)){
    		return;
    	}
    	mPreference = new Preference(mContext);
        GridContainerVer1 tiledListEx = (GridContainerVer1)tiledList;
        // Clearing first means that rows at indices beyond the current image count, left from an
        // earlier and larger configuration, do not survive.
        mDb.gridClear(); //clear all grid info
        // Writes one row per index from 0 up to the current maximum image count minus one, each
        // with an empty title.
        for(int i = 0; i < mPreference.getImageCountMax(); i++){
        	mDb.gridInfoUpdate(i, tiledListEx.get(i).getLinkTreeIdx());
        }
    }

    /**
     * @brief Get the grid and map configure information
     * @return The grid configure read from the database
     */
    @Override
    public GridContainerVer1 getGridConfigure() {
    	Preference preference = new Preference(mContext);
    	GridContainerVer1 ret =  new GridContainerVer1();
    	// Each tile index is looked up separately; an index with no row, or whose query failed,
    	// gets link id -1 with a null title and address.
    	for(int i = 0; i < preference.getImageCountMax(); i++){
        	Cursor c = mDb.gridQuery(i);
            if(c != null)
                c.moveToFirst();
        	if(c != null && c.getCount() == 1){
        		int colTitle = c.getColumnIndex(DBConstant.Constants.TITLE_NAME);
            	int colLinkId = c.getColumnIndex(DBConstant.Constants.LINK_ID);
            	int colUrl;
            	String title;
            	Cursor c2 = mDb.linkQueryById(c.getInt(colLinkId));
        		c2.moveToFirst();
            	// An index whose row exists but whose link id has no link match row gets no
            	// setTileData call at all.
            	if(c2 != null && c2.getCount() == 1){
            		colUrl = c2.getColumnIndex(DBConstant.Constants.URL_NAME);
            		title = c.getString(colTitle);
            		// Rows saved by gridInfoUpdate have an empty title, so their title comes from
            		// the link match by link id.
            		if(title == null || title.isEmpty()){
            			title = mSQLLinkMatch.getImageTitleById(c.getInt(colLinkId)).getString();
            		}
                    ret.setTileData(i, c.getInt(colLinkId), title, c2.getString(colUrl));
            	}
            	c2.close();
        	}else{
        		ret.setTileData(i, -1, null, null);
        	}
            if(c != null)
        	    c.close();
    	}
    	return ret;
    }

    @Override
    public String pruneGridKey(LinkTree linkTree) {
        // Node id 42 becomes "42", the form that setGridConfigure(int, String) parses back; a null
        // node gives null.
        return (linkTree == null)? null : Integer.toString(linkTree.getNodeId());
    }
}
