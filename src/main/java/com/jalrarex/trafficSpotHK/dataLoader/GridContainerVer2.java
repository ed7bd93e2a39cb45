/*
 * Version-two tile store keyed by page number, where each tile names its link tree node by a
 * string key instead of a numeric index. get returns an all-null placeholder for an empty page, so
 * callers never receive null.
 */
package com.jalrarex.trafficSpotHK.dataLoader;

import com.jalrarex.trafficSpotHK.dataReader.LinkTree;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GridContainerVer2 extends GridContainer {
	final int MAX_PAGE = 10;
	final int MAX_X = 10;
	final int MAX_Y = 10;

	private Map<Integer, GridDataVer2> map = null;

	public GridContainerVer2() {
		map = Collections.synchronizedMap(new HashMap<Integer, GridDataVer2>());
	}

	/**
	 * Copies every page of a version-one container under the same page number, keeping the title
	 * and URL; the numeric node index is dropped and the key is left null.
	 */
	public GridContainerVer2(GridContainerVer1 gc1) {
		map = Collections.synchronizedMap(new HashMap<Integer, GridDataVer2>());

		Iterator<Map.Entry<Integer, GridDataVer1>> it = gc1.map.entrySet()
				.iterator();
		while (it != null && it.hasNext()) {
			Map.Entry<Integer, GridDataVer1> e = it.next();
			GridDataVer1 d = e.getValue();
			setTileData(e.getKey(), null, d.getTitle(), d.getUrl());
		}
	}

	public GridDataVer2 get(int pgno) {
		GridDataVer2 parcel = map.get(pgno);
		if (parcel == null)
			return new GridDataVer2(null, null, null);
		return parcel;
	}

	public boolean setTileData(int pgno, String linkTreeKey,
			String title, String url) {

		// Overwrites any existing tile on that page and always returns true.
		map.put(pgno, new GridDataVer2(linkTreeKey, title, url));
		return true;
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public int validConfig(int size) {
		// Works as in version one: among the first size entries in hash iteration order, it counts
		// those whose URL is non-null; size 0 gives 0.
		int validCount = 0;
		Iterator<Map.Entry<Integer, GridDataVer2>> it = map.entrySet().iterator();
		for (int idx = 0; idx < size; ++idx) {
			if (it == null)
				break;
			if (it.hasNext() == false)
				continue;
			Map.Entry<Integer, GridDataVer2> e = it.next();
			if (e != null && e.getValue().getUrl() != null)
				++validCount;
		}
		return validCount;
	}

	/* ============(override)============ */
	@Override
	public boolean setTileData(int pgno, LinkTree link) {
		// Takes the node's key, name and URL, replacing whatever the page held.
		map.put(pgno, new GridDataVer2(link.getKey(), link
				.getName(), link.getUrl()));
		return true;
	}
}
