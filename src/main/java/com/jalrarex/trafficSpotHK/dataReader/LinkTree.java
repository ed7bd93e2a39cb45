/*
 * Represents a node in a tree of named links. Each node has a key, a URL, a node id, a bilingual
 * title, and a child list that stays null until setChildNode is called.
 */
package com.jalrarex.trafficSpotHK.dataReader;

import android.content.Context;

import com.jalrarex.trafficSpotHK.common.MultiLangString;

import java.util.List;

public class LinkTree
{
	/**
	 * Counter shared by all nodes. The id-less constructor takes its current value and then
	 * increments it, so the first such node gets 0 and the next gets 1.
	 */
	static int nextId = 0;
	private String m_key = null;
	private String m_url = null;
	private int m_nodeId = -1;
	private MultiLangString m_nameList = null;
	private List<LinkTree> m_childNode = null;

	/**
	 * Leaves every field at its default: id -1, a null title and null children.
	 */
	public LinkTree()
	{
	}

    // ==== Constructor ====
	public LinkTree(Context context, String key, String url, MultiLangString title)
	{
        init(key, url, title, nextId++);
    }

    public LinkTree(Context context, String key, String url, MultiLangString title, int id)
    {
        init(key, url, title, id);
    }

	// ==== Getters & Setters ====
	public List<LinkTree> getChildNode()
	{
		return m_childNode;
	}

	public String getKey()
	{
		return m_key;
	}

	public MultiLangString getMultiName()
	{
		return m_nameList;
	}

	/**
	 * Returns null when no title was set; otherwise it returns the string for the title's current
	 * locale.
	 */
	public String getName()
	{
		return (m_nameList == null)? null : m_nameList.getString();
	}

    public String getName(int locale)
    {
        return (m_nameList == null)? null : m_nameList.getString(locale);
    }

	public int getNodeId()
	{
		return m_nodeId;
	}

	public String getUrl()
	{
		return m_url;
	}


	private void init(String key, String url, MultiLangString nameList, int id)
	{
		m_key = key;
		m_url = url;
		m_childNode = null;
		m_nodeId = id;
		m_nameList = nameList;
	}

	public void setChildNode(List<LinkTree> child)
	{
		m_childNode = child;
	}

    /**
     * A node without a title makes this throw NullPointerException.
     */
    void setName(int locale, String name) { m_nameList.setString(locale, name); }

    void setNodeId(int id)
	{
		m_nodeId = id;
	}

	void setUrl(String url)
	{
		m_url = url;
	}

}
