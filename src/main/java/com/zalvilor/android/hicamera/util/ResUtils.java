/*
 * Returns a plain string resource through ResourceUtils.getString2.
 */
package com.zalvilor.android.hicamera.util;

public class ResUtils {

    public static String getString(int resId) {
        return ResourceUtils.getString2(resId);
    }
}
