/*
 * Turns millisecond timestamps into date and time strings. Each call builds a new SimpleDateFormat
 * that uses the default locale and time zone.
 */
package com.talterel.clean.booster.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {
    public static SimpleDateFormat getDefaultDateFormatInstance() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
    public static SimpleDateFormat getDefaultDateFormatInstance2() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }
    public static SimpleDateFormat getDefaultDateFormatInstance3() {
        return new SimpleDateFormat("HH:mm");
    }
    public static SimpleDateFormat getDefaultDateFormatInstance33() {
        // Lowercase hh is the 12-hour clock, running 01 to 12, with no AM/PM marker of its own.
        return new SimpleDateFormat("hh:mm");
    }
    public static SimpleDateFormat getDefaultDateFormatInstance4() {
        return new SimpleDateFormat("MM-dd HH:mm");
    }
    /**
     * 讲时间格式转化为字符
     */
    public static String parseLongTime(long datetime) {
        // Keeps only year, month and day; the time of day is dropped.
        return getDefaultDateFormatInstance2().format(new Date(datetime));
    }
    public static String parseLongTime3(long datetime) {
        return getDefaultDateFormatInstance3().format(new Date(datetime));
    }
    /**
     * Appends the marker from the calendar's AM_PM field, where 0 means AM. For example, 13:05
     * local time gives "01:05 PM" and 00:30 gives "12:30 AM".
     */
    public static String parseLongTime33(long datetime) {
        GregorianCalendar ca = new GregorianCalendar();
        ca.setTimeInMillis(datetime);
        if(ca.get(GregorianCalendar.AM_PM) == 0) {
            return getDefaultDateFormatInstance33().format(new Date(datetime)) + " AM";
        } else {
            return getDefaultDateFormatInstance33().format(new Date(datetime)) + " PM";
        }
    }
    public static String parseLongTime4(long datetime) {
        return getDefaultDateFormatInstance4().format(new Date(datetime));
    }
}
