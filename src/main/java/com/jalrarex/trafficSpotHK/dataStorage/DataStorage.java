/*
 * Acts as the front object for stored app data. It builds the database, the link match store and
 * both grid stores, and on upgrade migrates grid and bookmark data from the SQL tables into the
 * XML store. After that, grid and bookmark calls go to the XML store, while link tree data always
 * goes through SQLLinkMatch. It also checks that a map of location keys agrees with a link tree,
 * and supplies fixed feed addresses.
 */
package com.jalrarex.trafficSpotHK.dataStorage;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.jalrarex.trafficSpotHK.common.Constants;
import com.jalrarex.trafficSpotHK.common.MultiLangString;
import com.jalrarex.trafficSpotHK.common.Utility;
import com.jalrarex.trafficSpotHK.dataLoader.GridContainer;
import com.jalrarex.trafficSpotHK.dataLoader.GridContainerVer1;
import com.jalrarex.trafficSpotHK.dataLoader.GridContainerVer2;
import com.jalrarex.trafficSpotHK.dataLoader.GridDataVer1;
import com.jalrarex.trafficSpotHK.dataReader.LinkTree;
import com.jalrarex.trafficSpotHK.preference.Preference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataStorage {
    static DataStorage mInstance = null;
    private boolean mForceUpdate = false;

    private DBImpl mDb = null;
    private Context mContext = null;
    private SQLGridStorage mSqlDataStorage = null;
    private XMLGridStorage mXmlDataStorage = null;
    private GridStorage mDataStorage = null;
    private SQLLinkMatch mSqlLinkMatch = null;
    private Preference mPreference;
    public DataStorage(Activity activity, Context c) {
        mContext = c;
        // Creating DBImpl opens the database, so any upgrade has already run and the version
        // fields are final before the checks below.
        mDb = new DBImpl(c);
        mPreference = new Preference(mContext);
        mSqlLinkMatch = new SQLLinkMatch(mDb, mContext);
        mSqlDataStorage = new SQLGridStorage(mDb, mContext, mSqlLinkMatch, mPreference);
        mXmlDataStorage = new XMLGridStorage(activity, mSqlLinkMatch, mPreference);
        // Conversion must come before the refresh, because it reads the SQL grid and bookmark
        // tables that refreshDatabaseTables drops. Example: an upgrade from 9 to 13 converts and
        // then rebuilds the tables, while a fresh install at 13 sees both versions equal and does
        // neither.
        if (mDb.getDatabaseOldVersion() < DBConstant.Constants.DATABASE_XML_TILEDnMAPBOOKMARK) { //database version is still SQL
            performXMLConversion();
        }
        if(mDb.getDatabaseOldVersion() != mDb.getDatabaseNewVersion() || mForceUpdate){
            mDb.refreshDatabaseTables();
        }
        // Grid and bookmark calls below use the XML store whatever the branches above did.
        mDataStorage = mXmlDataStorage;
    }

    /**
     * Searches the whole tree, internal nodes included, comparing keys without regard to case. A
     * node whose key matches ends the search; otherwise its children are searched.
     */
    private boolean isKeyExist(List<LinkTree> link, String key){
    	boolean ret = false;
    	for(LinkTree i: link){
    		if(i.getKey().equalsIgnoreCase(key)){
    			ret = true;
    			break;
    		}else if(i.getChildNode() != null){
    			ret = isKeyExist(i.getChildNode(), key);
    			if(ret)
    				break;
    		}
    	}
    	return ret;
    }

    /**
     * Only leaves are checked, case-sensitively. Every leaf absent from locList is added to
     * missing; true when any leaf is found in it.
     */
    private boolean checkKeyExist(Map<String, LatLng> locList,
            List<LinkTree> imgList, List<String> missing ) {
        boolean ret = false;
        for(LinkTree i: imgList){
            if(i.getChildNode() != null){
            	ret |= checkKeyExist(locList, i.getChildNode(), missing);
            }else{
                if(!locList.containsKey(i.getKey())){
                    missing.add(i.getKey());
                }else{
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Returns true or throws. It throws on null input, or when missing gets any key: a locList key
     * absent from the tree, or a leaf of the tree whose key locList lacks.
     */
    public boolean verifyLinkMatch(Map<String, LatLng> locList, List<LinkTree> imgList) throws Exception{
        if (locList == null || imgList == null)
            throw new Exception("null list, " + String.valueOf(locList) + ", " + mSqlLinkMatch.toString());
        List<String> missing = Collections.synchronizedList(new ArrayList<String>());
        // Its boolean result is ignored here; only the keys added to missing matter.
        checkKeyExist(locList, imgList, missing);
        // The two directions compare differently. Example: locList key "ABC" passes this loop if
        // the tree holds "abc", but if "abc" is a leaf, checkKeyExist has already added it to
        // missing because containsKey is exact.
        Set<String> locSet = locList.keySet();
    	for(String key: locSet){
    		if(!isKeyExist(imgList, key)){
    			missing.add(key);
        	}
    	}
    	if(!missing.isEmpty()){
        	throw new Exception("key is not found on locList");
    	}
    	return true;
    }

    public LinkTree getImageLinkByKey(String key) {
        return mSqlLinkMatch.getImageLinkByKey(key);
    }

    private void performXMLConversion() {
        // Each part is copied only when the XML store lacks it, so a later run does not overwrite
        // existing XML data.
        if (!mXmlDataStorage.isGridConfigureExist() || mForceUpdate){
            GridContainerVer1 gridContainerVer1 = mSqlDataStorage.getGridConfigure();
            GridContainerVer2 gridContainerVer2 = new GridContainerVer2();
            Iterator<Map.Entry<Integer, GridDataVer1>> it = gridContainerVer1.map.entrySet().iterator();
            while ((it != null) && it.hasNext()) {
                Map.Entry<Integer, GridDataVer1> e = it.next();
                // Each grid entry keeps its tile index, title and address, but its numeric link
                // tree index is replaced by the location key that SQLLinkMatch returns for it.
                gridContainerVer2.setTileData(
                        e.getKey(),
                        mSqlLinkMatch.getLocKeyByIdx(e.getValue().getLinkTreeIdx()),
                        e.getValue().getTitle(),
                        e.getValue().getUrl());
            }
            mXmlDataStorage.setGridConfigure(gridContainerVer2);
        }
        if (!mXmlDataStorage.isMapBookmarkExist() || mForceUpdate){
            // Bookmarks are copied as one whole list read from the SQL table.
            List<MapBookmark> mapBookmarks = mSqlDataStorage.getMapBookmark();
            mXmlDataStorage.updateMapBookmark(mapBookmarks);
        }
    }

    public void setGridConfigure(int index, String key) {
        mDataStorage.setGridConfigure(index, key);
    }

    public void setGridConfigure(GridContainer tiledList) {
        mDataStorage.setGridConfigure(tiledList);
    }

    public GridContainer getGridConfigure() {
        return mDataStorage.getGridConfigure();
    }

    public int imageLinkMapCount() {
        return mSqlLinkMatch.imageLinkMapCount();
    }

    public boolean imageLinkMapClear() {
        return mSqlLinkMatch.imageLinkMapClear();
    }

    public boolean imageLinkMapInsert(List<LinkTree> mLinks) {
        return mSqlLinkMatch.imageLinkMapInsert(mLinks);
    }

    public ArrayList<LinkTree> getImageLinkMap() {
        return mSqlLinkMatch.getImageLinkMap();
    }

    /**
     * Returns an empty list when Utility.getLocale gives LOCALE_EN.
     */
    public static final List<String> getInstanceNewsSource(Context context) {
        List<String> result = new ArrayList<String>();
        // Any locale other than English gets one fixed news address.
        if(Utility.getLocale(context) != MultiLangString.LOCALE_EN){
            result.add("http://programme.rthk.org.hk/channel/radio/traffic_news.php");
        }
        return result;
    }

    public static final String getSpeedMapSource() {
        return "http://data.one.gov.hk/others/td/speedmap.xml";
    }

    public static final String getJourneyTimeSource() {
        return "http://data.one.gov.hk/others/td/journeytime.xml";
    }

    public MapBookmark getMapBookmark(int id) {
        return mDataStorage.getMapBookmark(id);
    }

    public void removeMapBookmark(int index) {
        mDataStorage.removeMapBookmark(index);
    }

    public void updateMapBookmark(MapBookmark mapBookmark) {
        mDataStorage.updateMapBookmark(mapBookmark);
    }

    public int getMapBookmarkCount() {
        return mDataStorage.getMapBookmarkCount();
    }

    public int getMapBookmarkMaxCount() {
        // A fixed limit taken from the common Constants; nothing here checks it against
        // getMapBookmarkCount.
        return Constants.MAX_MAP_BOOKMARK;
    }

    public String pruneImageKey(LinkTree linkTree) {
        // Uses the XML store's rule for turning a node into the key it stores.
        return mDataStorage.pruneGridKey(linkTree);
    }
}
