/*
 * Fetches journey-time XML from a URL and turns each jtis_journey_time element into a JourneyTime.
 * Each one holds ids, capture time, type, numeric data, an ARGB colour and a description. Codes
 * are checked during conversion: an unknown type or colour code raises JourneyParseException, as
 * does image data outside the four image constants. A failure drops only its own element, so the
 * returned list holds just the readings that converted fully.
 */
package com.jalrarex.trafficSpotHK.dataReader;

import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class JourneyTimeReader extends XMLReader
{
    // == Internal Variable ==
    private final String LOGCAT_ID = "journeyReader";

    // == Types ==
    public class JourneyParseException  extends Exception
    {
        private static final long serialVersionUID = 1L;

        JourneyParseException(String value)
        {
            super(value);
        }
    }

    public class JourneyTime
    {
        // == Variable ==
        public String mId = null;
        public String mDestination = null;
        public Date mDate = null;
        public int mType = 0;
        public int mData = 0;
        public int mColor = 0;
        public String mDesc = null;

        /**
         * Data is checked only for TYPE_IMAGE, where it must be 1 to 4; type 2 with data 5 throws.
         * Time readings accept any data value.
         */
        public JourneyTime(String location, String destination, Date date, int type, int data, int color, String description) throws JourneyParseException
        {
            if ( (type == JourneyTimeReader.TYPE_IMAGE) &&
                    (data != JourneyTimeReader.DATA_IMAGE_CONGESTED &&
                    data != JourneyTimeReader.DATA_IMAGE_TUNNEL_CONGESTED &&
                    data != JourneyTimeReader.DATA_IMAGE_TUNNEL_CLOSED &&
                    data != JourneyTimeReader.DATA_IMAGE_TUNNEL_NIL) )
                throw new JourneyParseException("undefined image data " + data);
            mId = location;
            mDestination = destination;
            mDate = date;
            mType = type;
            mData = data;
            mColor = color;
            mDesc = description;
        }
    }

    // == Constants ==

    // Types for journey time reading
    public static final int TYPE_NONE = 1;
    /**
     * These values are what converToJourneyType yields for the text codes "1" and "2".
     */
    public static final int TYPE_TIME = 1;
    public static final int TYPE_IMAGE = 2;

    // Image resource for tunnel speed
    public static final int DATA_IMAGE_CONGESTED = 1;
    public static final int DATA_IMAGE_TUNNEL_CONGESTED = 2;
    public static final int DATA_IMAGE_TUNNEL_CLOSED = 3;
    public static final int DATA_IMAGE_TUNNEL_NIL = 4;

    // == Constructor ==
    public JourneyTimeReader() {
        super();
    }

    // == Methods ==
    private int converToJourneyType(String value) throws JourneyParseException {
        int type = 0;
        if (value.equalsIgnoreCase("1")) {
            type = TYPE_TIME;
        } else if (value.equalsIgnoreCase("2")) {
            type = TYPE_IMAGE;
        } else {
            throw new JourneyParseException("Undefined journey type, " + value);
        }
        return type;
    }

    private int convertToJourneyColor(String value) throws JourneyParseException {
        // The black default is never returned, because every code other than "1" to "3" throws
        // first.
        int color = 0xFF000000;
        if (value.equalsIgnoreCase("1")) {
            color = 0xFFFF0000; // red in ARGB
        } else if (value.equalsIgnoreCase("2")) {
            color = 0xFFFFFF00; // yellow in ARGB
        } else if (value.equalsIgnoreCase("3")) {
            // The colours are opaque ARGB values; for example, code "3" gives 0xFF00FF00.
            color = 0xFF00FF00; // green in ARGB
        } else {
            throw new JourneyParseException("Undefined journey color, " + value);
        }
        return color;
    }

    public List<JourneyTime> getJourneyTime(String url)
    {
        // Returned empty when the URL yields no matching elements.
        List<JourneyTime> result = Collections.synchronizedList(new ArrayList<JourneyTime>());
        Log.v(LOGCAT_ID, "start to get the journey time from " + url);

        Object[] object = getTagNodeFromUrl(url, "//jtis_journey_list/jtis_journey_time");
        if (object != null && object.length > 0)
        {
            for (int i = 0; i < object.length; ++i)
            {
                TagNode node = (TagNode)object[i];
                try
                {
                    // Read the location
                    String location = getTagValue(node.evaluateXPath("LOCATION_ID"));
                    // Read the destination
                    String destination = getTagValue(node.evaluateXPath("DESTINATION_ID"));
                    // Read the date
                    Date date = new DateTimeParser(getTagValue(node.evaluateXPath("CAPTURE_DATE"))).getDateTime();
                    // Read the data type
                    int type = converToJourneyType(getTagValue(node.evaluateXPath("JOURNEY_TYPE")));
                    // Read the data
                    int data = convertToInteger(getTagValue(node.evaluateXPath("JOURNEY_DATA")));
                    // Read the color
                    int color = convertToJourneyColor(getTagValue(node.evaluateXPath("COLOUR_ID")));
                    // Read the description
                    String description = getTagValue(node.evaluateXPath("JOURNEY_DESC"));
                    // add the journey entry
                    result.add(new JourneyTime(location, destination, date, type, data, color, description));
                }
                catch (XPatherException e)
                {
                    e.printStackTrace();
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                catch (JourneyParseException e)
                {
                    e.printStackTrace();
                }
                catch (ReaderException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
