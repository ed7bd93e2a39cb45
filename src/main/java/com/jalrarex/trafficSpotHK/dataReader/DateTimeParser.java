/*
 * Parses "yyyy-MM-dd HH:mm:ss" text into a Date. It reads characters 0–9 as the date and
 * characters 11–18 as the time, then copies the hour, minute and second onto the date.
 */
package com.jalrarex.trafficSpotHK.dataReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeParser implements DateTimeParserInf
{
    // ==Variable ==
    private Date mResult = null;
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");

    // ==Constructor ==
    public DateTimeParser(String value) throws ParseException
    {
        super();
        // Character 10, the separator, is never read. Text shorter than 19 characters makes
        // substring throw StringIndexOutOfBoundsException.
        mResult = df.parse(value.substring(0,10));
        Date time = tf.parse(value.substring(11,19));
        mResult.setHours(time.getHours());
        mResult.setMinutes(time.getMinutes());
        mResult.setSeconds(time.getSeconds());
    }

    // == Interface ==
    public Date getDateTime()
    {
        return mResult;
    }


}
