/*
 * Formats epoch milliseconds as a UTC "yyyy-MM-dd HH:mm:ss" string with US digits, whatever the
 * device's zone or locale.
 */
package com.zalvevel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    public static String getUTCDateTimeAsString(long time) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
