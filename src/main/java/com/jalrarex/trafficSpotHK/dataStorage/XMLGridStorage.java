/*
 * Persists map bookmarks and the grid tile configuration as two XML files, keeping each in memory
 * after the first read. Bookmarks are loaded lazily by getMapBookmark() into mMapBookmarksList,
 * and every change rewrites the whole bookmark file from that list. The grid configuration is read
 * once into mGridContainer, with each tile's title and URL resolved through SQLLinkMatch by its
 * loc key, and setGridConfigure rewrites the file. FileService picks external storage when it is
 * mounted and the activity's private files otherwise, checking each time it is called.
 */
package com.jalrarex.trafficSpotHK.dataStorage;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.jalrarex.trafficSpotHK.dataLoader.GridContainer;
import com.jalrarex.trafficSpotHK.dataLoader.GridContainerVer2;
import com.jalrarex.trafficSpotHK.dataLoader.GridDataVer2;
import com.jalrarex.trafficSpotHK.dataReader.LinkTree;
import com.jalrarex.trafficSpotHK.preference.Preference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class XMLGridStorage implements GridStorage
{
	final String MAPBOOKMARK_FILE = "mapbookmark.xml";
	final static String TAG_MAPBOOKMARKLIST = "mapbookmarklist";
	/**
	 * Holds the same text as TAG_MAPBOOKMARKLIST, so bookmark elements carry the list's tag name
	 * and getMapBookmark finds them by looking up TAG_MAPBOOKMARKLIST below the root.
	 */
	final static String TAG_MAPBOOKMARK  = "mapbookmarklist";
	final static String ATTR_ID = "id";
	final static String ATTR_TITLE = "title";
	final static String ATTR_LATITUDE = "latitude";
	/**
	 * Attribute name used both to write and to read longitude; existing files only parse while the
	 * two match.
	 */
	final static String ATTR_LONGITUDE = "longtitude";
	final static String ATTR_ZOOMLEVEL = "zoomlevel";
	
	final String GRIDCONFIG_FILE = "gridconfig.xml";
	final static String TAG_GRIDCONFIGLIST = "gridConfigList";
	final static String TAG_GRIDCONFIG = "gridConfig";
	final static String ATTR_LOCKEY = "lockey";
	
	/**
	 * Null until getMapBookmark() runs; every bookmark method loads it on first use.
	 */
	private List<MapBookmark> mMapBookmarksList;
	private Activity mActivity;
	private GridContainerVer2 mGridContainer;
	SQLLinkMatch mSqlLinkMatch;
    
	public XMLGridStorage(Activity activity, SQLLinkMatch sqlLinkMatch, Preference preference)
    {
    	mActivity = activity;
    	mSqlLinkMatch = sqlLinkMatch;
    	mPreference = preference;
    }
	
	/**
	 * Serializes the cached list into a string and replaces the file with it; any failure is only
	 * printed, leaving the cached list and the file out of step.
	 */
	private void writeMapBookmarkToFile() {
		// Android use a "factory pattern" to create a serialize
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);

			serializer.startDocument("UTF-8", true);
			serializer.startTag("", TAG_MAPBOOKMARKLIST);
			{
				Iterator<MapBookmark> it = mMapBookmarksList.iterator();
				while (it.hasNext()) {
					MapBookmark bookmark = it.next();
					serializer.startTag("", TAG_MAPBOOKMARK);
					{
						serializer.attribute("",ATTR_ID, Integer.toString(bookmark.mId));
						serializer.attribute("",ATTR_TITLE, bookmark.mTitle);
						// Coordinates are stored as integer millionths of a degree, truncated, so
						// 22.3193 becomes "22319300".
						serializer.attribute("",ATTR_LATITUDE, Integer
										.toString((int) (bookmark.mMapCenter.latitude * 1E6)));
						serializer.attribute("",ATTR_LONGITUDE, Integer
										.toString((int) (bookmark.mMapCenter.longitude * 1E6)));
						serializer.attribute("",ATTR_ZOOMLEVEL, Integer.toString(bookmark.mZoomLevel));
					}
					serializer.endTag("", TAG_MAPBOOKMARK);
				}
			}
			serializer.endTag("", TAG_MAPBOOKMARKLIST);
			serializer.endDocument();

			FileService fs = new FileService(MAPBOOKMARK_FILE);
			fs.write(writer.toString().getBytes());

		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Replaces the cache with the caller's list object itself, so later removals and additions act
	 * on that list.
	 */
	public void updateMapBookmark(List<MapBookmark> mapBookmarks)
    {
		mMapBookmarksList = mapBookmarks;
		writeMapBookmarkToFile();
    }

	@Override
	public void removeMapBookmark(int id)
	{
		if (mMapBookmarksList == null)
			getMapBookmark();

		for (int i = 0; i < mMapBookmarksList.size(); ++i)
		{
			MapBookmark mapBookmark = mMapBookmarksList.get(i);
			if (mapBookmark.mId == id)
			{
				// Only the first bookmark with a matching id is removed, and the file is written
				// only when one is found.
				mMapBookmarksList.remove(i);
				writeMapBookmarkToFile();
				break;
			}
		}
	}

	@Override
	public void updateMapBookmark(MapBookmark mapBookmark)
	{
		if (mMapBookmarksList == null)
			getMapBookmark();

		// Removing first keeps ids unique, and the updated bookmark moves to the end of the list.
		removeMapBookmark(mapBookmark.mId);
		mMapBookmarksList.add(mapBookmark);
		writeMapBookmarkToFile();
	}

	@Override
	public int getMapBookmarkCount()
	{
		if (mMapBookmarksList == null)
			getMapBookmark();

		return mMapBookmarksList.size();
	}

	@Override
	public MapBookmark getMapBookmark(int id)
	{
		if (mMapBookmarksList == null)
			getMapBookmark();

		Iterator<MapBookmark> it = mMapBookmarksList.iterator();
		while(it.hasNext()) {
			MapBookmark mapBookmark = it.next();
			if (mapBookmark.mId == id)
				return mapBookmark;
		}
		return null;
	}
	
	/**
	 * Returns null if any attribute is missing or not an integer, so the caller drops that
	 * bookmark.
	 */
	private MapBookmark parseMapBookmarkAttribute(NamedNodeMap attrMap) {
		int id, longitude, latitude, zoomLevel;
		String title;
		MapBookmark mapBookmark = null;
		try
		{
			id = Integer.parseInt(attrMap.getNamedItem(ATTR_ID).getNodeValue());
			title = attrMap.getNamedItem(ATTR_TITLE).getNodeValue();
			longitude = Integer.parseInt(attrMap.getNamedItem(ATTR_LONGITUDE).getNodeValue());
			latitude = Integer.parseInt(attrMap.getNamedItem(ATTR_LATITUDE).getNodeValue());
			zoomLevel = Integer.parseInt(attrMap.getNamedItem(ATTR_ZOOMLEVEL).getNodeValue());
			
			mapBookmark = new MapBookmark(id, title, zoomLevel, latitude, longitude);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapBookmark;
	}
	
	@Override
	public List<MapBookmark> getMapBookmark()
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A fresh list is set before parsing, so even when reading fails the field is non-null and
		// lazy callers get an empty or partial list rather than a second read.
		mMapBookmarksList = Collections.synchronizedList(new ArrayList<MapBookmark>());
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			FileService fs = new FileService(MAPBOOKMARK_FILE);
			FileInputStream fis = fs.read();
			Document dom = builder.parse(fis);
			Element root = dom.getDocumentElement();
			NodeList tagBookmark = root.getElementsByTagName(TAG_MAPBOOKMARKLIST);
			for(int i=0; i<tagBookmark.getLength(); i++){
				Node bookMark = tagBookmark.item(i);
				NamedNodeMap attrMap = bookMark.getAttributes();
				MapBookmark mapBookmark = parseMapBookmarkAttribute(attrMap);
				if(mapBookmark != null) {
					mMapBookmarksList.add(mapBookmark);
				}
			}
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			// The method returns null here although the field keeps whatever was parsed before the
			// error.
			return null;
		} 
		return mMapBookmarksList;
	}
	
	//
	// Grid Configure
	//
		private void writeGridConfigureToFile() {
			// Android use a "factory pattern" to create a serialize
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				serializer.setOutput(writer);

				serializer.startDocument("UTF-8", true);
				serializer.startTag("", TAG_GRIDCONFIGLIST);
				{
					// Only slots below the preference's image count are written, and empty slots
					// are skipped, so the id attribute is the slot index and may have gaps.
					for(int i=0; i<mPreference.getImageCountMax(); i++) {
						GridDataVer2 gridData = mGridContainer.get(i);
						if(gridData != null) {
							serializer.startTag("", TAG_GRIDCONFIG);
							serializer.attribute("", ATTR_ID, Integer.toString(i));
							if(gridData.getTitle() != null)
								serializer.attribute("", ATTR_TITLE, gridData.getTitle());
							if(gridData.getLocKey() != null)
								serializer.attribute("", ATTR_LOCKEY, gridData.getLocKey());
							serializer.endTag("", TAG_GRIDCONFIG);
						}
					}
				}
				serializer.endTag("", TAG_GRIDCONFIGLIST);
				serializer.endDocument();

				FileService fs = new FileService(GRIDCONFIG_FILE);
				fs.write(writer.toString().getBytes());

			} catch (Exception e) {
				e.printStackTrace();
			} 
		}

		@Override
		public void setGridConfigure(GridContainer gridContainer)
		{
			// A container of any other type is ignored and nothing is written.
			if(gridContainer instanceof GridContainerVer2) {
				mGridContainer = (GridContainerVer2) gridContainer;
				writeGridConfigureToFile();
			}
		}

		
		private Preference mPreference;
		
		@Override
		public GridContainer getGridConfigure()
		{
			// The file is parsed only on the first call; if parsing fails, the empty container
			// created below stays cached and is returned from then on.
			if(mGridContainer != null) {
				return mGridContainer;
			} else {
				mGridContainer = new GridContainerVer2();
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();
					FileService fs = new FileService(GRIDCONFIG_FILE);
					FileInputStream fis = fs.read();
					Document dom = builder.parse(fis);
					Element root = dom.getDocumentElement();
					NodeList tagGridConfig = root.getElementsByTagName(TAG_GRIDCONFIG);
					for(int i=0; i<tagGridConfig.getLength(); i++){
						Node bookMark = tagGridConfig.item(i);
						NamedNodeMap attrMap = bookMark.getAttributes();
						// A missing lockey leaves key null and the tile is skipped. A key the
						// database doesn't know fails at the lookup after key and id are set, so
						// the tile is stored with null title and URL. A missing or non-numeric id
						// leaves id at 0.
						String url=null, key=null, title = null;
						int id = 0;
						try {
							key = attrMap.getNamedItem(ATTR_LOCKEY).getNodeValue();
							id = Integer.parseInt(attrMap.getNamedItem(ATTR_ID).getNodeValue()) ;

							title = mSqlLinkMatch.getImageLinkByKey(key).getName();
							url = mSqlLinkMatch.getImageLinkByKey(key).getUrl();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(key != null) {
							try {
								mGridContainer.setTileData(id, key, title, url);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				} 
				return mGridContainer;
			}
		}

		@Override
		public void setGridConfigure(int index, String key) {
			if(mGridContainer == null) {
				getGridConfigure();
			}
			// Only a slot that already holds data is updated and saved; otherwise the call does
			// nothing.
			GridDataVer2 gridDataVer2 = mGridContainer.get(index);
			if(gridDataVer2 != null) {
				mGridContainer.setTileData(index, key, mSqlLinkMatch.getImageLinkByKey(key).getName(), mSqlLinkMatch.getImageLinkByKey(key).getUrl());
				writeGridConfigureToFile();
			}
		}
		
		@Override
		public String pruneGridKey(LinkTree link) {
			String key;
			if(link != null)
				key = link.getKey();
			else 
				key = null;
			return key;
		}
		
	/**
	 * Resolves one file name to external storage when mounted, else to the activity's private
	 * files, so reads and writes land in the same place only while the storage state is unchanged.
	 */
	private class FileService
	{
		private String mFileName;

		public FileService(String fileName)
		{
			mFileName = fileName;
		}
		
		/**
		 * Replaces the file's contents with the buffer.
		 */
		public void write(byte[] buffer) throws IOException
		{
			OutputStream outStream;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File file = new File(Environment.getExternalStorageDirectory(), mFileName);
				outStream = new FileOutputStream(file);
			} else {
				outStream = mActivity.openFileOutput(mFileName, Context.MODE_PRIVATE);				
			}
			outStream.write(buffer);
			outStream.close();
		}
		
		/**
		 * The caller owns the returned stream and must close it; a missing file throws
		 * FileNotFoundException.
		 */
		public FileInputStream read() throws FileNotFoundException
		{
			FileInputStream inStream;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File file = new File(Environment.getExternalStorageDirectory(), mFileName);
				inStream = new FileInputStream(file);
			} else {
				inStream = mActivity.openFileInput(mFileName);
			}
			return inStream;
		}
	}
	
    /**
     * True unless opening the file throws FileNotFoundException; an IOException on close still
     * counts as existing.
     */
    public boolean isGridConfigureExist()
    {
		try {
			FileService fs = new FileService(GRIDCONFIG_FILE);
			FileInputStream fis = fs.read();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return true;
    }

    /**
     * Same check as isGridConfigureExist, for the bookmark file.
     */
    public boolean isMapBookmarkExist()
    {
		try {
			FileService fs = new FileService(MAPBOOKMARK_FILE);
			FileInputStream fis = fs.read();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return true;
    }
}
