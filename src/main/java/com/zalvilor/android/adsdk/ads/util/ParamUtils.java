/*
 * Treats null and whitespace-only strings as empty, so "  " counts.
 */
package com.zalvilor.android.adsdk.ads.util;

public class ParamUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }
}
