package com.zalvilor.android.hicamera.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {

    /**
     * "yyyy-MM-dd HH:mm:ss" local time to epoch milliseconds as text. Text in another form is
     * returned as it is (already a timestamp, or not a number).
     */
    public static String toTimestamp(String date) {
        // Uses the device's time zone. A bare number such as "1577934245000" has no "-" after the
        // year, so it fails here and is returned unchanged.
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime());
        } catch (ParseException e) {
            return date;
        }
    }
}
