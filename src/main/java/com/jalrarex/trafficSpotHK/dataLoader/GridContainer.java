/*
 * Abstract page-indexed store of grid tiles, where get returns a page's tile, setTileData fills a
 * page from a link tree node, and validConfig counts tiles that have a URL.
 */
package com.jalrarex.trafficSpotHK.dataLoader;

import com.jalrarex.trafficSpotHK.dataReader.LinkTree;

public abstract class GridContainer {
	final int MAX_PAGE = 10;
	final int MAX_X = 10;
	final int MAX_Y = 10;

	public abstract GridData get(int pgno);

	public abstract int size();

	/*****************************************************************
	 * perform check on number of valid configured tile.
	 *****************************************************************/
	public abstract int validConfig(int size);
	public abstract boolean setTileData(int pgno, LinkTree link);

}
