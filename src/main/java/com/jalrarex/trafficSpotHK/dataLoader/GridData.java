/*
 * Base tile record whose title and URL the subclasses expose.
 */
package com.jalrarex.trafficSpotHK.dataLoader;

public abstract class GridData {
	protected String m_title;
	protected String m_url;

	public abstract String getTitle();

	public abstract String getUrl();
}
