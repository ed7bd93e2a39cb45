/*
 * Stores a tree of image links as database rows and rebuilds it, each row keeping its own id, key,
 * English and Traditional Chinese titles, URL and the id of its parent row. Insertion walks the
 * LinkTree lists depth first and uses the row id returned for each node as the parent id of its
 * children. Reading starts from the rows whose parent is ROOT_PARENT_ID and recurses into each
 * row's children. Single rows can also be looked up by key or by id.
 */
package com.jalrarex.trafficSpotHK.dataStorage;

import android.content.Context;
import android.database.Cursor;

import com.jalrarex.trafficSpotHK.common.MultiLangString;
import com.jalrarex.trafficSpotHK.dataStorage.DBConstant.Constants;
import com.jalrarex.trafficSpotHK.dataReader.LinkTree;

import java.util.ArrayList;
import java.util.List;

public class SQLLinkMatch {
	/**
	 * Parent id of top-level rows; insertList writes it and getLink queries it, so the two must
	 * use the same value.
	 */
	final int ROOT_PARENT_ID = -1;
	private DBImpl mDb;
	private Context mContext;
	
	public SQLLinkMatch(DBImpl db, Context context) {
		mContext = context;
		mDb = db;
	}
	
	public int imageLinkMapCount() {
		return mDb.linkCount();
	}
	
	public boolean imageLinkMapClear() {
		return mDb.linkClear();
	}
	
	public boolean imageLinkMapInsert(List<LinkTree> mLinks) {
		return insertList(ROOT_PARENT_ID, mLinks);
	}
	
	/**
	 * Inserts each node, then its children with the new row id as their parent, so a tree A(B, C)
	 * gives A parent -1, and if A's row id is 5, B and C get parent 5. A return of -1 from
	 * linkInsert stops the whole walk with false. An empty list returns true.
	 */
	private boolean insertList(int parentId, List<LinkTree> mLinks) {
		boolean result = true;
		for(LinkTree node : mLinks) {
			int lastNode = mDb.linkInsert(node.getNodeId(), node.getKey(), parentId, node.getName(MultiLangString.LOCALE_EN), node.getName(MultiLangString.LOCALE_ZH_TW), node.getUrl());
			if(lastNode == -1) {
				result = false;
				break;
			} else {
				// A null child list and an empty one are both treated as a leaf.
				if((node.getChildNode() != null) && (node.getChildNode().size()>0)) {
					result = insertList(lastNode, node.getChildNode());
					if(result == false) {
						break;
					}
				} else {
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Builds a LinkTree from the first row matching the key. It returns null for a null key or
	 * when no row matches, and closes the cursor in either case.
	 */
	public LinkTree getImageLinkByKey(String key) {
		Cursor c = null;
		LinkTree ret = null;
	
		if(key != null) {
			c = mDb.linkQueryByKey(key);
		}
		if((c != null) && (c.getCount() > 0)) {
			int colId = c.getColumnIndex(Constants.PRI_KEY_ID);
			int colKey  = c.getColumnIndex(Constants.LOC_KEY);
			int colUrl = c.getColumnIndex(Constants.URL_NAME);
			int colTitleEn = c.getColumnIndex(Constants.TITLE_NAME_EN);
			int colTitleZhTw = c.getColumnIndex(Constants.TITLE_NAME_ZH_TW);
			c.moveToFirst();
			MultiLangString string = new MultiLangString(mContext);
			// LOCALE_EN holds title_en and LOCALE_ZH_TW holds title_zh_tw, as getName gives them on
			// insert.
			string.setString(MultiLangString.LOCALE_EN, c.getString(colTitleEn));
			string.setString(MultiLangString.LOCALE_ZH_TW, c.getString(colTitleZhTw));
			ret = new LinkTree(mContext, c.getString(colKey), c.getString(colUrl), string, c.getInt(colId));
		}		
		if(c != null) {
			c.close();
		}
		return ret;
	}
	
	/**
	 * Returns the loc key of the row with this id, or null unless exactly one row matches.
	 */
	public String getLocKeyByIdx(int idx) {
		Cursor c = mDb.linkQueryById(idx);
		c.moveToFirst();
		String string;
		if((c != null) && (c.getCount() == 1)) {
	    	int colLocKey = c.getColumnIndex(Constants.LOC_KEY);
	    	string = c.getString(colLocKey);
		} else {
	    	string = null;
		}
		c.close();
		return string;
	}
	
	/**
	 * Returns both titles of the row with this id, or null when no row matches.
	 */
	public MultiLangString getImageTitleById(int id) {
		MultiLangString string = null;
		Cursor c = mDb.linkQueryById(id);
		if((c != null) && (c.getCount() > 0)) {
			int colTitleEn = c.getColumnIndex(Constants.TITLE_NAME_EN);
			int colTitleZhTw = c.getColumnIndex(Constants.TITLE_NAME_ZH_TW);
			c.moveToFirst();
			string = new MultiLangString(mContext);
			string.setString(MultiLangString.LOCALE_EN, c.getString(colTitleEn));
			string.setString(MultiLangString.LOCALE_ZH_TW, c.getString(colTitleZhTw));
		}
		c.close();
		return string;
	}

	
	public ArrayList<LinkTree> getImageLinkMap() {
		return getLink(null);
	}
	
	/**
	 * With null it reads the top-level rows, otherwise the children of link's node id. Each row
	 * becomes a LinkTree whose node id is the row's primary key, which is what the recursive call
	 * queries for its children. It returns null when there are no rows or any exception occurs, so
	 * leaves never get setChildNode called.
	 */
	private ArrayList<LinkTree> getLink(LinkTree link) {
    	Cursor c;
    	try {
	    	if(link == null) {
	    		c = mDb.linkQuery(ROOT_PARENT_ID);
	    	} else {
	    		c = mDb.linkQuery(link.getNodeId());
	    	}
	    	if((c != null) && (c.getCount() > 0)) {
	    		c.moveToFirst();
	        	int colId = c.getColumnIndex(Constants.PRI_KEY_ID);
	        	int colKey = c.getColumnIndex(Constants.LOC_KEY);
	        	int colUrl = c.getColumnIndex(Constants.URL_NAME);
	        	int colTitleEn = c.getColumnIndex(Constants.TITLE_NAME_EN);
	        	int colTitleZhTw = c.getColumnIndex(Constants.TITLE_NAME_ZH_TW);
	        	ArrayList<LinkTree> list = new ArrayList<LinkTree>();
	        	for (int i=0;i<c.getCount();i++) {
	        		MultiLangString string = new MultiLangString(mContext);
	        		string.setString(MultiLangString.LOCALE_EN, c.getString(colTitleEn));
	        		string.setString(MultiLangString.LOCALE_ZH_TW, c.getString(colTitleZhTw));
	        		list.add(new LinkTree(mContext, c.getString(colKey), c.getString(colUrl), string, c.getInt(colId)));
	        		c.moveToNext();
	        	}
	        	// Attaching the list here is how the recursion builds the tree; the return value
	        	// of the nested calls is not used.
	        	if(link != null) { link.setChildNode(list); }
	        	for(LinkTree node : list) {
		        	getLink(node);
	        	}
		        c.close();
		        return list;
	    	} 
	    	if(c != null) {
	    		c.close();
	    	}
    	} catch (Exception e){
    		e.printStackTrace();	
    	}
		return null;
	}
}
