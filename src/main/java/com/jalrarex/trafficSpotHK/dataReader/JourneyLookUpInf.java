/*
 * Contract for feeding live journey readings and the journey dictionary into a lookup.
 */
package com.jalrarex.trafficSpotHK.dataReader;

import com.jalrarex.trafficSpotHK.dataReader.JourneyTimeReader.JourneyTime;

import java.util.List;

public interface JourneyLookUpInf
{
    public void setData(List<JourneyTime> list);
    public void setDictionary(JourneyDictionary dictionary);
}
