/*
 * Serves hand-written malformed feeds on a second loopback port and checks which items each reader
 * keeps or drops. The server is set up once for the class, with files placed under a folder named
 * after the host. The remaining tests check lookups without the network: journey places by
 * direction and times by destination, the change log by language, MultiLangString with Utility's
 * locale and point parsing, and Preference's auto-update slots.
 */
package com.jalrarex.trafficSpotHK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.jalrarex.trafficSpotHK.common.MultiLangString;
import com.jalrarex.trafficSpotHK.common.Utility;
import com.jalrarex.trafficSpotHK.dataReader.ChangeLogReader;
import com.jalrarex.trafficSpotHK.dataReader.JourneyDictionary;
import com.jalrarex.trafficSpotHK.dataReader.JourneyLookUp;
import com.jalrarex.trafficSpotHK.dataReader.JourneyTimeReader;
import com.jalrarex.trafficSpotHK.dataReader.NewsReader;
import com.jalrarex.trafficSpotHK.dataReader.SpeedMapReader;
import com.jalrarex.trafficSpotHK.preference.Preference;

import feeds.FeedServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The readers on malformed feeds, and the rules the pages read them by. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {
	private static final String BAD = "http://127.0.0.1:18091/";

	/**
	 * Only type, data, colour and date vary between items; location H1 and destination CH stay
	 * fixed.
	 */
	private static String journey(String type, String data, String colour, String date) {
		return "<jtis_journey_time><LOCATION_ID>H1</LOCATION_ID><DESTINATION_ID>CH</DESTINATION_ID><CAPTURE_DATE>"
				+ date + "</CAPTURE_DATE><JOURNEY_TYPE>" + type + "</JOURNEY_TYPE><JOURNEY_DATA>" + data
				+ "</JOURNEY_DATA><COLOUR_ID>" + colour + "</COLOUR_ID><JOURNEY_DESC></JOURNEY_DESC></jtis_journey_time>";
	}

	/** A second feed server, on loopback, with malformed feeds. */
	@BeforeClass
	public static void serveMalformedFeeds() throws Exception {
		File root = Files.createTempDirectory("bad").toFile();
		File host = new File(root, "127.0.0.1");
		host.mkdirs();
		String ok = "2026-12-16T08:15:00";
		// Of these seven items, only the first and second survive. The others carry a colour,
		// type, data or date that the reader refuses.
		Files.write(new File(host, "journey.xml").toPath(), ("<jtis_journey_list>" + journey("1", "12.9", "3", ok)
				+ journey("3", "5", "1", ok) + journey("1", "5", "4", ok) + journey("2", "5", "1", ok)
				+ journey("2", "3", "1", ok) + journey("1", "abc", "1", ok) + journey("1", "7", "2", "yesterday noon")
				+ "</jtis_journey_list>").getBytes("UTF-8"));
		// Three speed items: link 1 is well formed, link 2 has a time that does not parse, and the
		// third has no LINK_ID. Only link 1 is kept.
		Files.write(new File(host, "speed.xml").toPath(), ("<list><jtis_speedmap><LINK_ID>1</LINK_ID>"
				+ "<ROAD_SATURATION_LEVEL>TRAFFIC JAMMED</ROAD_SATURATION_LEVEL><TRAFFIC_SPEED>3</TRAFFIC_SPEED>"
				+ "<CAPTURE_DATE>2026-12-16T08:14:30</CAPTURE_DATE></jtis_speedmap><jtis_speedmap><LINK_ID>2</LINK_ID>"
				+ "<ROAD_SATURATION_LEVEL>ROUTE TRAFFIC BAD</ROAD_SATURATION_LEVEL><TRAFFIC_SPEED>5</TRAFFIC_SPEED>"
				+ "<CAPTURE_DATE>2026-12-16Tab:cd:ef</CAPTURE_DATE></jtis_speedmap><jtis_speedmap>"
				+ "<ROAD_SATURATION_LEVEL>TRAFFIC GOOD</ROAD_SATURATION_LEVEL><TRAFFIC_SPEED>60</TRAFFIC_SPEED>"
				+ "<CAPTURE_DATE>2026-12-16T08:14:30</CAPTURE_DATE></jtis_speedmap></list>").getBytes("UTF-8"));
		// One cell has both a time font and content and becomes an item. The other has content
		// only and yields nothing.
		String cell = "<tr><td><font size=\"1\">發佈時間 08:15</font><font size=\"2\">one</font></td></tr>"
				+ "<tr><td><font size=\"2\">no time</font></td></tr>";
		Files.write(new File(host, "news.html").toPath(), ("<html><body><table><tbody>"
				+ "<tr><td><strong><font>2026-12-16</font></strong></td></tr>" + cell
				+ "</tbody></table></body></html>").getBytes("UTF-8"));
		// The same cells sit under a header with two dates, and the reader then returns no items.
		Files.write(new File(host, "twodates.html").toPath(), ("<html><body><table><tbody>"
				+ "<tr><td><strong><font>2026-12-16</font></strong><strong><font>2026-12-17</font></strong></td></tr>"
				+ cell + "</tbody></table></body></html>").getBytes("UTF-8"));
		FeedServer.start(18091, root);
	}

	@Test
	public void journeyItemsWithAnUnknownTypeColourImageOrDateAreDropped() {
		List<JourneyTimeReader.JourneyTime> times = new JourneyTimeReader().getJourneyTime(BAD + "journey.xml");
		assertEquals(2, times.size());
		// Journey data 12.9 is read as 12, so fractions are dropped.
		assertEquals(12, times.get(0).mData);
		assertEquals(JourneyTimeReader.TYPE_IMAGE, times.get(1).mType);
		assertEquals(JourneyTimeReader.DATA_IMAGE_TUNNEL_CLOSED, times.get(1).mData);
	}

	@Test
	public void speedLevelsMatchBySuffixAndABadDateOrNoLinkDropsTheItem() {
		List<SpeedMapReader.SpeedItem> items = new SpeedMapReader().getSpeedList(BAD + "speed.xml");
		assertEquals(1, items.size());
		// TRAFFIC JAMMED matches no known level and becomes TRAFFIC_UNKNOWN. ROUTE TRAFFIC BAD
		// matches BAD by its ending.
		assertEquals(SpeedMapReader.TRAFFIC_UNKNOWN, items.get(0).mLevel);
		assertEquals(SpeedMapReader.TRAFFIC_BAD, new SpeedMapReader().convertSaturationLevel("ROUTE TRAFFIC BAD"));
	}

	@Test
	public void newsNeedsOneDateAndCellsWithTimeAndContent() {
		List<NewsReader.NewsItem> news = new NewsReader().getNewsList(BAD + "news.html");
		assertEquals(1, news.size());
		assertEquals("one", news.get(0).mNews);
		// The minutes come from 08:15 in the cell's time font.
		assertEquals(15, news.get(0).mDate.getMinutes());
		assertTrue(new NewsReader().getNewsList(BAD + "twodates.html").isEmpty());
	}

	@Test
	public void journeyDirectionsSelectPlacesAndDestinationsSelectTimes() throws Exception {
		AppHost.start();
		Context context = RuntimeEnvironment.getApplication();
		JourneyLookUp lookUp = new JourneyLookUp();
		lookUp.setDictionary(new JourneyDictionary(context, context.getResources().openRawResource(R.raw.journeylist)));
		// The cross-harbour mask selects four places, while the single Hong Kong to Kowloon
		// direction selects two.
		assertEquals(4, lookUp.getIdList(JourneyDictionary.DIRECTION_CROSSHARBOUR_MASK).size());
		assertEquals(2, lookUp.getIdList(JourneyDictionary.DIRECTION_HKTOKLN).size());
		assertTrue(lookUp.getIdList(JourneyDictionary.DIRECTION_KLNTOHK).contains("K02"));
		assertEquals(2, lookUp.getIdList(JourneyDictionary.DIRECTION_DISTRICT_SHATIN).size());
		assertEquals(1, lookUp.getIdList(JourneyDictionary.DIRECTION_DISTRICT_TUSENWAN_TINGKAU).size());
		assertEquals("銅鑼灣", lookUp.getById("H2").mItem.mTitle.getString(MultiLangString.LOCALE_ZH_TW));
		assertEquals(new LatLng(22.279f, 114.187f), lookUp.getLocationById("H2"));
		assertNull(lookUp.getById("none"));

		// Once times are set, each place's data is indexed by destination. H2 has 16 for WH and
		// nothing for LRT.
		lookUp.setData(new JourneyTimeReader().getJourneyTime(com.jalrarex.trafficSpotHK.dataStorage.DataStorage.getJourneyTimeSource()));
		JourneyLookUp.JourneyLookUpItem h2 = lookUp.getById("H2");
		assertEquals(16, h2.mData.getByDestination(JourneyLookUp.DEST_WH).mData);
		assertNull(h2.mData.getByDestination(JourneyLookUp.DEST_LRT));
		// A document without the expected root gives an empty journey list rather than an error.
		assertEquals(0, new JourneyDictionary(context, new ByteArrayInputStream("<other/>".getBytes())).getJourneyList().size());
	}

	@Test
	public void changeLogFollowsTheLanguage() {
		Context context = RuntimeEnvironment.getApplication();
		List<ChangeLogReader.LogList> english = new ChangeLogReader(context.getResources().openRawResource(R.raw.changelogs))
				.getChangesLogFromStream(context);
		// The English log has two versions. Each log starts with its date line, followed by the
		// entries.
		assertEquals(2, english.size());
		assertEquals("1.2", english.get(0).mVersion);
		assertEquals(java.util.Arrays.asList("2013-11-02", "Map page with journey and snapshot markers", "Map bookmarks"),
				english.get(0).mLog);
		// Switching the qualifiers to zh makes the same resource read back its Chinese entries.
		RuntimeEnvironment.setQualifiers("zh");
		List<ChangeLogReader.LogList> chinese = new ChangeLogReader(context.getResources().openRawResource(R.raw.changelogs))
				.getChangesLogFromStream(context);
		assertEquals("交通消息小工具", chinese.get(1).mLog.get(1));
		// Input that is not XML gives an empty list.
		assertTrue(new ChangeLogReader(new ByteArrayInputStream("not xml".getBytes())).getChangesLogFromStream(context).isEmpty());
	}

	@Test
	public void multiLangStringsLocaleAndGeoPoints() {
		Context context = RuntimeEnvironment.getApplication();
		MultiLangString text = new MultiLangString(context);
		// The keys are set as EN, zh-TW and fr. getString with no argument follows the locale
		// stored through Utility, and DEFAULT_LOCALE has no text here.
		text.setString("EN", "Road");
		text.setString("zh-TW", "道");
		text.setString("fr", "Rue");
		assertEquals("Road", text.getString());
		assertNull(text.getString(MultiLangString.DEFAULT_LOCALE));
		Utility.setLocale(context, MultiLangString.LOCALE_ZH_TW);
		// getLocale returns 1 after zh-TW is set and 0 after EN.
		assertEquals(1, Utility.getLocale(context));
		assertEquals("道", text.getString());
		Utility.setLocale(context, MultiLangString.LOCALE_EN);
		assertEquals(0, Utility.getLocale(context));
		// parseGeoPoint reads latitude then longitude from a comma pair and returns null for null
		// input.
		assertEquals(new LatLng(22.5f, 114.25f), Utility.parseGeoPoint("22.5,114.25"));
		assertNull(Utility.parseGeoPoint(null));
	}

	@Test
	public void autoUpdateSlotsResolveToHourRanges() {
		Preference preference = new Preference(RuntimeEnvironment.getApplication());
		// Slots 0 and 9 give no ranges. Slot 3 gives two, the first from hour 7 to 10 and the
		// second ending at hour 20.
		assertTrue(preference.resolveAutoUpateTime(0).isEmpty());
		assertTrue(preference.resolveAutoUpateTime(9).isEmpty());
		List<Preference.TimeRange> slots = preference.resolveAutoUpateTime(3);
		assertEquals(7, slots.get(0).mStart);
		assertEquals(10, slots.get(0).mEnd);
		assertEquals(20, slots.get(1).mEnd);
	}
}
