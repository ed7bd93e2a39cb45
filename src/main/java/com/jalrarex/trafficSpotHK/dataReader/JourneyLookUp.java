/*
 * Joins static journey definitions from a JourneyDictionary with live JourneyTime readings.
 * setDictionary must be called before getIdList or getById, since both read the dictionary map
 * without a null check. setData supplies the readings, and getById gathers those whose location id
 * matches a journey key into a new JourneyLookUpItem. getIdList filters journey keys by direction
 * bits, and JourneyDataWrapper gives index and destination access to one journey's readings.
 */
package com.jalrarex.trafficSpotHK.dataReader;

import com.google.android.gms.maps.model.LatLng;
import com.jalrarex.trafficSpotHK.dataReader.JourneyDictionary.JourneyItem;
import com.jalrarex.trafficSpotHK.dataReader.JourneyTimeReader.JourneyTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class JourneyLookUp implements JourneyLookUpInf {

    // == Types ==
    public class JourneyDataWrapper {

        // == Variables ==
        private List<JourneyTime> mList;

        // == Constructor ==
        public JourneyDataWrapper() {
            super();
            mList = Collections
                    .synchronizedList(new ArrayList<JourneyTime>());
        }

        // == Methods ==
        public void add(JourneyTime data) {
            mList.add(data);
        }

        public int size() {
            return mList.size();
        }

        public void setData(List<JourneyTime> data) {
            mList = data;
        }

        public boolean hasData() {
            return mList.size() > 0;
        }

        public JourneyTime get(int idx) {
            // An index at or past the end returns null instead of throwing; a negative index still
            // reaches List.get.
            return (idx >= mList.size()) ? null : mList.get(idx);
        }

        /**
         * Maps the DEST_ code to its text key, then returns the first reading whose destination
         * equals that key ignoring case. For example, DEST_EH (1) finds a reading with destination
         * "EH" or "eh". An unknown code leaves the key empty, so only a reading with an empty
         * destination could match.
         */
        public JourneyTime getByDestination(int destination)
        {
            if (mList != null)
            {
                for (JourneyTime item : mList)
                {
                    String key = "";
                    switch (destination)
                    {
                        case DEST_CH:
                            key = KEY_DEST_CH;
                            break;
                        case DEST_EH:
                            key = KEY_DEST_EH;
                            break;
                        case DEST_WH:
                            key = KEY_DEST_WH;
                            break;
                        case DEST_LRT:
                            key = KEY_DEST_LRT;
                            break;
                        case DEST_SMT:
                            key = KEY_DEST_SMT;
                            break;
                        case DEST_TCT:
                            key = KEY_DEST_TCT;
                            break;
                        case DEST_TKTL:
                            key = KEY_DEST_TKTL;
                            break;
                        case DEST_TKTM:
                            key = KEY_DEST_TKTM;
                            break;
                        case DEST_TSCA:
                            key = KEY_DEST_TSCA;
                            break;
                        case DEST_TWCP:
                            key = KEY_DEST_TWCP;
                            break;
                        case DEST_TWTM:
                            key = KEY_DEST_TWTM;
                            break;
                    }
                    if (item.mDestination.equalsIgnoreCase(key))
                        return item;
                }
            }
            return null;
        }
    }

    /**
     * Pairs one journey definition with its readings; each getById call builds a fresh one.
     */
    public class JourneyLookUpItem {
        // == Variable ==
        public JourneyItem mItem;
        public JourneyDataWrapper mData;

        // == Constructor ==
        public JourneyLookUpItem() {
            super();
            mData = new JourneyDataWrapper();
        }

    }

    // == Static Constants ==
    public static final int DEST_CH = 0;
    public static final int DEST_EH = 1;
    public static final int DEST_WH = 2;
    public static final int DEST_LRT = 3;
    public static final int DEST_SMT = 4;
    public static final int DEST_TCT = 5;
    public static final int DEST_TKTL = 6;
    public static final int DEST_TKTM = 7;
    public static final int DEST_TSCA = 8;
    public static final int DEST_TWCP = 9;
    public static final int DEST_TWTM = 10;

    public static final String KEY_DEST_CH = "CH";
    public static final String KEY_DEST_EH = "EH";
    public static final String KEY_DEST_WH = "WH";
    public static final String KEY_DEST_LRT = "LRT";
    public static final String KEY_DEST_SMT = "SMT";
    public static final String KEY_DEST_TCT = "TCT";
    public static final String KEY_DEST_TKTL = "TKTL";
    public static final String KEY_DEST_TKTM = "TKTM";
    public static final String KEY_DEST_TSCA = "TSCA";
    public static final String KEY_DEST_TWCP = "TWCP";
    public static final String KEY_DEST_TWTM = "TWTM";

    // == Variable ==
    private Map<String, JourneyItem> mDictionary = null;
    /**
     * Holds the caller's list itself, which getById scans on every call.
     */
    private List<JourneyTime> mData = null;

    // == Methods ==
    // Feed the data to the look up
    @Override
    public void setData(List<JourneyTime> list) {
        mData = list;
    }

    @Override
    public void setDictionary(JourneyDictionary dictionary) {
        // Keeps the dictionary's own map, so later changes to that map are seen here.
        mDictionary = dictionary.getJourneyList();
    }

    public Map<String, JourneyItem> getJourneyList() {
        return mDictionary;
    }

    // Methods
    public List<String> getIdList(int direction) {
        // Result order follows the map's iteration order, which a HashMap does not fix.
        List<String> result = Collections
                .synchronizedList(new ArrayList<String>());

        Set<Entry<String, JourneyItem>> set = mDictionary.entrySet();
        for (Map.Entry<String, JourneyItem> entry : set) {
            // Keeps keys whose direction contains every bit of the argument. With 0x10, values
            // 0x11 and 0x12 both match; with 0x11, only values having both 0x10 and 0x01 match. An
            // argument of 0 matches every key.
            if ((entry.getValue().mDirection & direction) == direction) {
                result.add(entry.getKey());
            }
        }

        return result;
    }

    /**
     * Returns null for an unknown id. Otherwise the readings are those whose mId equals the id
     * ignoring case, in mData order, or none when setData was never called.
     */
    public JourneyLookUpItem getById(String id) {
        JourneyLookUpItem result = null;
        JourneyItem item = mDictionary.get(id);
        if (item != null) {
            // Init the result
            result = new JourneyLookUpItem();
            // Feed the name
            result.mItem = item;

            // Feed the data
            if (mData != null) {
                for (JourneyTime timeItem : mData) {
                    if (timeItem.mId.equalsIgnoreCase(id)) {
                        result.mData.add(timeItem);
                    }
                }
            }
        }
        return result;
    }

    public LatLng getLocationById(String id) {
        LatLng result = null;
        // Unlike getById, this tolerates a missing dictionary and returns null.
        if (mDictionary != null) {
            JourneyItem item = mDictionary.get(id);
            if (item != null) {
                result = item.mLocation;
            }
        }
        return result;
    }

}
