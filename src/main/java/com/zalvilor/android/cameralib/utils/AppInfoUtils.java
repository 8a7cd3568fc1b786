/*
 * Reads language and country from the resources' configuration locale, which can differ from
 * Locale.getDefault, and passes version queries on to AppInfo.
 */
package com.zalvilor.android.cameralib.utils;

import android.content.Context;

/** Locale of the app's resources, and the version that AppInfo reads. */
public class AppInfoUtils {

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static int getVersionCode() {
        return AppInfo.getVersionCode();
    }

    public static String getVersionName() {
        return AppInfo.getVersionName();
    }
}
