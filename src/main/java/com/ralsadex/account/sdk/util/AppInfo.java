/*
 * Reads one entry of the host app's manifest meta-data and returns it as text; getMetaValue is a
 * second name for the same lookup.
 */
package com.ralsadex.account.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the host app's application meta-data.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /**
     * @return the meta-data value as a string, or null when it is missing
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // Non-string values are turned to text, e.g. an integer meta-data 123 yields "123"; a
            // missing bundle or key gives null.
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getMetaValue(Context context, String key) {
        return getMetaData(context, key);
    }
}
