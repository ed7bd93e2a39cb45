/*
 * Version-one tile store: a synchronized map keyed by page number whose tiles hold a numeric link
 * tree node id, a title and a URL. get never returns null and gives a placeholder with index -1
 * for an empty page.
 */
package com.jalrarex.trafficSpotHK.dataLoader;

import com.jalrarex.trafficSpotHK.dataReader.LinkTree;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GridContainerVer1 extends GridContainer {
	final int MAX_PAGE = 10;
	final int MAX_X = 10;
	final int MAX_Y = 10;

	public Map<Integer, GridDataVer1> map = null;

	public GridContainerVer1() {
		map = Collections.synchronizedMap(new HashMap<Integer, GridDataVer1>());
	}

	public GridDataVer1 get(int pgno) {
		GridDataVer1 parcel = map.get(pgno);
		if (parcel == null)
			return new GridDataVer1(-1, null, null);
		return parcel;
	}

	public boolean setTileData(int pgno, int linkTreeIdx, String title,
			String url) {
		// Replaces any tile already on that page and always returns true.
		map.put(pgno, new GridDataVer1(linkTreeIdx, title, url));
		return true;
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public int validConfig(int size) {
		// Walks at most size entries in the hash map's iteration order, not page order, and counts
		// those with a non-null URL; once the entries run out, the remaining steps do nothing.
		// Three entries, two with URLs and size 5, give 2.
		int validCount = 0;
		Iterator<Map.Entry<Integer, GridDataVer1>> it = map.entrySet().iterator();
		for (int idx = 0; idx < size; ++idx) {
			if (it == null)
				break;
			if (it.hasNext() == false)
				continue;
			Map.Entry<Integer, GridDataVer1> e = it.next();
			if (e != null && e.getValue().getUrl() != null)
				++validCount;
		}
		return validCount;
	}

	/* ============(override)============ */
	@Override
	public boolean setTileData(int pgno, LinkTree link) {
		map.put(pgno, new GridDataVer1(link.getNodeId(), link
				.getName(), link.getUrl()));
		return true;
	}
}
