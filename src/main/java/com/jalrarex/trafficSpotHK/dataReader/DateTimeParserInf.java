/*
 * Package-private contract for an object that exposes one parsed Date.
 */
package com.jalrarex.trafficSpotHK.dataReader;

import java.util.Date;

interface DateTimeParserInf
{
    public Date getDateTime();
}
