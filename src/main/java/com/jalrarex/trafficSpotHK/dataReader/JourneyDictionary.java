/*
 * Loads journey definitions from XML during construction into a synchronized map keyed by journey
 * key. Each entry holds a bilingual name, a position and a direction bit set parsed from
 * hexadecimal text. JourneyLookUp takes this map through getJourneyList to filter journeys by
 * direction bits and to look up positions.
 */
package com.jalrarex.trafficSpotHK.dataReader;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.jalrarex.trafficSpotHK.common.MultiLangString;
import com.jalrarex.trafficSpotHK.common.Utility;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class JourneyDictionary extends XMLReader
{
    // == Types ==
    public class JourneyItem
    {
        // == Variable ==
        public int mDirection;
        public MultiLangString mTitle;
        public LatLng mLocation;

        // == Constructor ==
        public JourneyItem(MultiLangString name, LatLng point, String direction)
        {
            mTitle = name;
            mLocation = point;
            // Direction is hexadecimal text: "11" becomes 0x11, which is 17. Text that is not
            // hexadecimal makes parseInt throw NumberFormatException.
            mDirection = Integer.parseInt(direction, 16);
        }
    }

    // == Constants ==
    public static final int DIRECTION_UNDEFINED = 0;
    /**
     * Both cross-harbour values contain bit 0x10, the DIRECTION_CROSSHARBOUR_MASK, so filtering by
     * the mask matches either one. They differ only in their low bits, 0x01 and 0x02.
     */
    public static final int DIRECTION_HKTOKLN = 0x11;
    public static final int DIRECTION_KLNTOHK = 0x12;
    public static final int DIRECTION_CROSSHARBOUR_MASK = 0x010;
    public static final int DIRECTION_DISTRICT_SHATIN = 0x20;
    public static final int DIRECTION_DISTRICT_TUSENWAN_TINGKAU = 0x40;

    // == Variable ==
    private Map<String, JourneyItem> mItemList = Collections.synchronizedMap(new HashMap<String, JourneyItem>());

    // == Constructor ==
    public JourneyDictionary(Context context, InputStream is)
    {
        super();
        // read the xml
        Object[] objJourney = getTagNodeFromStream(is, "//journey_list/journey");
        if (objJourney == null || objJourney.length <= 0)
            return;

        for (int i = 0; i < objJourney.length; ++i)
        {
            TagNode node_info = (TagNode)objJourney[i];
            if (node_info != null)
            {
                try
                {
                    String objKey = getTagValue(node_info.evaluateXPath("key"));
                    String objLoc = getTagValue(node_info.evaluateXPath("location"));
                    // The location text is converted by Utility.parseGeoPoint.
                    LatLng geoPoint = Utility.parseGeoPoint(objLoc);
                    Object[] objName = node_info.evaluateXPath("name");
                    String objDirection = getTagValue(node_info.evaluateXPath("direction"));
                    // Only the first name element is used; the inherited getMultiString turns it
                    // into per-language strings.
                    MultiLangString name = getMultiString(context, (TagNode) objName[0]);
                    // A repeated key replaces the journey stored earlier.
                    mItemList.put(objKey, new JourneyItem(name, geoPoint, objDirection));
                }
                catch (XPatherException e)
                {
                    // An XPath error skips only this journey; the rest are still loaded.
                    e.printStackTrace();
                }
            }
        }
    }

    // == Methods ==
    public Map<String, JourneyItem> getJourneyList()
    {
        return mItemList;
    }
}
