/*
 * Tile record that adds a string location key to the inherited title and URL; all three may be
 * null, as in empty-page placeholders.
 */
package com.jalrarex.trafficSpotHK.dataLoader;

public class GridDataVer2 extends GridData {
	private String m_LocKey;

	GridDataVer2(String LocKey, String title, String url) {
		m_LocKey = LocKey;
		m_title = title;
		m_url = url;
	}

	public String getLocKey() {
		return m_LocKey;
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
