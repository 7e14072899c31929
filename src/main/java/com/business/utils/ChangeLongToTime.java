/*
 * Formats epoch milliseconds as month-day and hour:minute in the default time zone, with no year.
 */
package com.business.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ChangeLongToTime {
    public static String getDateStr(long LongData){
        DateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        return format.format(LongData);
    }
}
