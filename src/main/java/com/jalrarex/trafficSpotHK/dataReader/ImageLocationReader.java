/*
 * Reads image-list XML from a stream during construction and keeps a synchronized map from each
 * image key to its geographic position. getMap returns that same map instance, so callers see its
 * contents directly and can change them.
 */
package com.jalrarex.trafficSpotHK.dataReader;

import com.google.android.gms.maps.model.LatLng;
import com.jalrarex.trafficSpotHK.common.Utility;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class ImageLocationReader extends XMLReader
{
    // == Variable ==
    private Map<String, LatLng> mMap = Collections.synchronizedMap(new HashMap<String, LatLng>());

    // == Constructor ==
    public ImageLocationReader(InputStream is)
    {
        // A null stream leaves the map empty instead of failing.
        if (is == null)
            return;

        // read the xml
        Object[] object = getTagNodeFromStream(is, "//image-list/image");
        if (object == null || object.length <= 0)
            return;

        for (int i = 0; i < object.length; ++i)
        {
            TagNode node_info = (TagNode) object[i];
            if (node_info != null)
            {
                try
                {
                    // read image key
                    String objKey = getTagValue(node_info.evaluateXPath("key"));
                    String objLoc = getTagValue(node_info.evaluateXPath("location"));
                    // Entries without a key or a location are skipped. A repeated key keeps the
                    // location read last.
                    if (objKey != null && objLoc != null)
                    {
                        // put into a map
                        mMap.put(objKey, Utility.parseGeoPoint(objLoc));
                    }
                }
                catch (XPatherException e)
                {
                    // An XPath error skips only the current image.
                    e.printStackTrace();
                }
            }
        }
    }

    // == Methods ==
    public Map<String, LatLng> getMap()
    {
        return mMap;
    }
}
