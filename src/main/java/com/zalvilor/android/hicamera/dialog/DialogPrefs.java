/*
 * Thin wrapper over PrefsUtils that stores the rating popup's server settings: integer values such
 * as show counts and show places, and, for each stage, a list of six click thresholds.
 */
package com.zalvilor.android.hicamera.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.cameralib.utils.PrefsUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Rating-popup settings from the server, kept in PrefsUtils.
 */
public class DialogPrefs {

    public static int getInt(Context context, String key, int def) {
        return PrefsUtils.getInt2(context, key, def);
    }

    public static void putInt(Context context, String key, int value) {
        PrefsUtils.putInt(context, key, value);
    }

    /**
     * Stores the value under key exactly as putInt does.
     */
    public static void putShowWhere(Context context, String key, int value) {
        putInt(context, key, value);
    }

    /**
     * Stores the six click thresholds of a stage under key, in this order; a missing one is 0.
     */
    public static void putClicks(Context context, String takePhoto, String beauty, String sticker,
                                 String filter, String gallery, String edit, String key) {
        // The position in this array is the only record of which click a value belongs to, so this
        // order must not change.
        String[] clicks = {takePhoto, beauty, sticker, filter, gallery, edit};
        for (int i = 0; i < clicks.length; i++) {
            // A null or empty value, for example a stage config without a filter count, becomes
            // "0".
            if (TextUtils.isEmpty(clicks[i])) {
                clicks[i] = "0";
            }
        }
        PrefsUtils.putStringList(context, key, Arrays.asList(clicks));
    }

    /**
     * The thresholds stored by putClicks, or null when none are stored.
     */
    public static List<String> getStringList(Context context, String key) {
        // getString3 with a null default tells whether anything is stored under key; the list is
        // read only when something is.
        if (PrefsUtils.getString3(context, key, null) == null) {
            return null;
        }
        return PrefsUtils.getStringList(context, key);
    }
}
