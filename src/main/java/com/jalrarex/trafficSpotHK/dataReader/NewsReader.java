/*
 * Fetches a news page and turns each table cell with one time text and one content text into a
 * news item. Each item's Date merges the page's single bold date with the cell's time.
 */
package com.jalrarex.trafficSpotHK.dataReader;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class NewsReader extends XMLReader {

	public class NewsItem {
		public Date mDate;
		public String mNews;

		public NewsItem(Date date, String content) {
			mDate = date;
			mNews = content;
		}
	}

	final String LOGCAT_ID = "newsreader";

	public List<NewsItem> getNewsList(String url) {
		List<NewsItem> ret = new ArrayList<NewsItem>();

		Log.v(LOGCAT_ID, "start to get the news list from " + url);

		Object[] object = getTagNodeFromUrl(url, "//body/table/tbody");

		// Exactly one matching table body is required, and exactly one date text; otherwise the
		// list comes back empty.
		if ((object != null) && (object.length == 1)) {
			TagNode tagParent = (TagNode) object[0];
			try {
				Object[] objDate = tagParent.evaluateXPath("tr/td/strong/font/text()");

				if (objDate.length == 1) {
					String strDate = new String((StringBuffer) objDate[0]);
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
					Date date = df.parse(strDate);
					Object[] objNews = tagParent.evaluateXPath("tr/td");

					for (int i = 0; i < objNews.length; i++) {
						TagNode tagNews = (TagNode) objNews[i];
						// A cell is skipped unless it has exactly one font size 1 time text and
						// one font size 2 content text.
						Object[] objTime = tagNews.evaluateXPath("font[@size='1']/text()");
						Object[] objContent = tagNews.evaluateXPath("font[@size='2']/text()");

						if ((objTime.length == 1) && (objContent.length == 1)) {
							String strTime = new String((StringBuffer) objTime[0]);
							String strContent = new String((StringBuffer) objContent[0]);

							// Only characters 5 to 9 of the time text are parsed. A slice reading
							// "14:05" gives 14 hours and 5 minutes on the page date, with seconds
							// set to zero.
							Date time = tf.parse(strTime.substring(5, 10));
							ret.add(new NewsItem(new Date(date.getYear(), date.getMonth(), date.getDate(), time.getHours(),
									time.getMinutes(), 0), strContent));
						}
					}
				}

			} catch (XPatherException e) {
				// An XPath or parse error ends the loop, and the items added before it are still
				// returned.
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}
}
