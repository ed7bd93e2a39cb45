/*
 * Shared base for the readers. It fetches a URL, cleans the response into a tag tree with
 * HtmlCleaner, and returns what an XPath expression selects. The fetching methods print failures
 * and return null instead of throwing. The text helpers strip the brackets that a list's string
 * form adds around node children.
 */
package com.jalrarex.trafficSpotHK.dataReader;

import android.content.Context;
import android.util.Log;

import com.jalrarex.trafficSpotHK.common.MultiLangString;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class XMLReader {

	private final String LOGCAT_ID = "xmlreader";

	public class ReaderException extends Exception {
		private static final long serialVersionUID = 8710440337608805396L;

		public ReaderException(String message) {
			super(message);
		}
	}

	/**
	 * Parses as a double and then casts, so "12.7" gives 12 and "-3.9" gives -3. Text that is not
	 * a number throws ReaderException.
	 */
	protected int convertToInteger(String value) throws ReaderException {
		double parsed;
		try {
			parsed = Double.parseDouble(value);

		} catch (NumberFormatException e) {
			throw new ReaderException("Bad formed of integer string, " + value);
		}

		return (int) parsed;
	}

	protected MultiLangString getMultiString(Context context, TagNode objStr) {
		MultiLangString result = new MultiLangString(context);

		TagNode[] childTag = objStr.getChildTags();

		for (int i = 0; i < childTag.length; i++) {
			String name = childTag[i].toString();
			// The children list prints as "[...]" and pruneString removes those brackets, so a
			// single text child abc yields "abc".
			String value = pruneString(childTag[i].getChildren().toString());

			result.setString(name, value);
		}

		return result;
	}

	protected Object[] getTagNodeFromStream(InputStream stream, String xPath) {
		HtmlCleaner cleaner = new HtmlCleaner();
		Object[] object = null;
		CleanerProperties props = cleaner.getProperties();

		props.setAllowHtmlInsideAttributes(true);
		props.setAllowMultiWordAttributes(true);
		props.setRecognizeUnicodeChars(true);
		props.setOmitComments(true);

		try {
			TagNode node = cleaner.clean(new InputStreamReader(stream));

			object = node.evaluateXPath(xPath);
		} catch (XPatherException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return object;
	}

	protected Object[] getTagNodeFromUrl(String url, String xPath) {
		try {
			URL hurl = new URL(url);
			HttpURLConnection httpconn = (HttpURLConnection) hurl.openConnection();

			int responseCode = httpconn.getResponseCode();

			// Only a 200 response is parsed; any other code is logged and null is returned.
			if (HttpURLConnection.HTTP_OK == responseCode) {
				return getTagNodeFromStream(httpconn.getInputStream(), xPath);

			} else {
				Log.w(LOGCAT_ID, "Error when getting node list from, " + url + ", " + xPath);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	protected String getTagValue(Object[] obj) {
		String result = null;

		try {
			// Reads the first selected node. A null or empty array, or a first element that is not
			// a tag, lands in the catch and yields null.
			String childText = ((TagNode) obj[0]).getChildren().toString();
			result = pruneString(childText);

		} catch (Exception e) {
			e.printStackTrace();

			// No such tag in node
			result = null;
		}

		return result;
	}

	protected String pruneString(String value) {
		// Drops the first and last character. A string of two or fewer characters, such as "[]",
		// becomes empty.
		return (value.length() <= 2) ? "" : value.substring(1, value.length() - 1);
	}
}
