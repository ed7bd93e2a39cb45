package com.jalrarex.trafficSpotHK.dataLoader;

public class GridDataVer1 extends GridData {
	/**
	 * -1 marks an empty placeholder tile.
	 */
	private int m_storageIdx; // point to LinkTree.java in memory
								// used by application itself.

	GridDataVer1(int storageIdx, String title, String url) {
		m_storageIdx = storageIdx;
		m_title = title;
		m_url = url;
	}

	public int getLinkTreeIdx() {
		return m_storageIdx;
	}

	/* ===========(implementation)============= */
	public String getTitle() {
		return m_title;
	}

	/* ===========(implementation)============= */
	public String getUrl() {
		return m_url;
	}
}
