/*
 * Gives a material's folder name from its URL, and parses and formats dates with caller-given
 * patterns in the US locale. A new SimpleDateFormat is made for each call.
 */
package com.zalvilor.android.hicamera.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    /**
     * Folder of a downloaded material: the cover image's name without extension.
     */
    public static String getFolderName(String url) {
        // "a/cover.png?v=1" gives "cover": the query string and extension are dropped.
        return UrlUtils.getFileName(url);
    }

    /**
     * Missing text throws ParseException too.
     */
    public static Date parse(Context context, String text, String pattern) throws ParseException {
        // A null text would otherwise fail inside SimpleDateFormat; turning it into ParseException
        // lets callers handle one exception type.
        if (text == null) {
            throw new ParseException("no date", 0);
        }
        // Locale.US keeps month names and digits the same on every device. parse reads from the
        // start and may ignore trailing text.
        return new SimpleDateFormat(pattern, Locale.US).parse(text);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
