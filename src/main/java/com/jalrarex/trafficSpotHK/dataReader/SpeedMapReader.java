/*
 * Downloads a speed map document and turns each jtis_speedmap element into a SpeedItem. Each item
 * holds the link id, a saturation flag, the speed and the capture time. convertSaturationLevel
 * reduces the level text to one of the TRAFFIC constants. The item ids are the keys that
 * MapLocationLookup looks up in the route dictionary.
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

public class SpeedMapReader extends XMLReader {

	// mapping the parsed data levels to useful flags
	public static final int TRAFFIC_UNKNOWN = -1;
	public static final int TRAFFIC_BAD = 0;
	public static final int TRAFFIC_AVERAGE = 1;
	public static final int TRAFFIC_GOOD = 2;

	// used for debugging in logcat purpose
	private final String LOGCAT_ID = "speedmapreader";

	// extracted meaningful useful data
	public class SpeedItem {
		public String mId;
		/**
		 * Holds one of the TRAFFIC constants, including TRAFFIC_UNKNOWN for unrecognised text.
		 */
		public int mLevel;
		public int mSpeed;
		public Date mDate;

		public SpeedItem(String id, int level, int speed, Date date) {
			mId = id;
			mLevel = level;
			mSpeed = speed;
			mDate = date;
		}
	}

	/*
	 * Convert the level description to useful data flags
	 */
	public int convertSaturationLevel(String levelText) {
		int ret = TRAFFIC_UNKNOWN;

		// Matching is by suffix, so any prefix before the phrase is accepted. Text that ends in
		// none of the three phrases stays TRAFFIC_UNKNOWN.
		if (levelText.endsWith("TRAFFIC BAD")) {
			ret = TRAFFIC_BAD;

		} else if (levelText.endsWith("TRAFFIC AVERAGE")) {
			ret = TRAFFIC_AVERAGE;

		} else if (levelText.endsWith("TRAFFIC GOOD")) {
			ret = TRAFFIC_GOOD;
		}

		return ret;
	}

	/*
	 * Read the traffic speed list from the given url
	 */
	public List<SpeedItem> getSpeedList(String url) {
		List<SpeedItem> ret = new ArrayList<SpeedItem>();
		// The formatters are created on each call and reused for every node within it.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");

		Log.v(LOGCAT_ID, "start to get the speed list from " + url);

		Object[] object = getTagNodeFromUrl(url, "//jtis_speedmap");

		if ((object != null) && (object.length > 0)) {
			for (int i = 0; i < object.length; i++) {
				TagNode node = (TagNode) object[i];

				// XPath and date parse errors, and an absent element, drop only this node. The
				// remaining nodes are still read.
				try {
					Object[] objLinkId = node.evaluateXPath("LINK_ID/text()");
					Object[] objSaturation = node.evaluateXPath("ROAD_SATURATION_LEVEL/text()");
					Object[] objSpeed = node.evaluateXPath("TRAFFIC_SPEED/text()");
					Object[] objTime = node.evaluateXPath("CAPTURE_DATE/text()");

					// Only the first text of each element is used.
					String linkId = new String((StringBuffer) objLinkId[0]);
					int saturationLevel = convertSaturationLevel(new String((StringBuffer) objSaturation[0]));
					int speedLevel = Integer.valueOf(new String((StringBuffer) objSpeed[0]));
					String dateTime = new String((StringBuffer) objTime[0]);

					// The capture text is read by position: characters 0 to 9 are the date and 11
					// to 18 are the time. So "yyyy-MM-dd HH:mm:ss" splits with the separator at
					// index 10 skipped.
					Date date = df.parse(dateTime.substring(0, 10));
					Date time = tf.parse(dateTime.substring(11, 19));

					// The parsed time fields are copied onto the parsed date to give one local
					// Date, keeping the seconds.
					date.setHours(time.getHours());
					date.setMinutes(time.getMinutes());
					date.setSeconds(time.getSeconds());

					ret.add(new SpeedItem(linkId, saturationLevel, speedLevel, date));

				} catch (XPatherException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}
}
