/*
 * Forwards each typed get and put to PrefsUtils under the same key, passing def on as the default
 * value. Callers can use these names while PrefsUtils keeps its own numbered ones.
 */
package com.zalvilor.android.hicamera.share;

import android.content.Context;

import com.zalvilor.android.cameralib.utils.PrefsUtils;

/**
 * The app's name for PrefsUtils, with the names its callers use.
 */
public class SharePreferenceHelper {

    /**
     * Uses getString3, the same reader WatermarkActivity uses for the "watermark" key.
     */
    public static String getString(Context context, String key, String def) {
        return PrefsUtils.getString3(context, key, def);
    }

    /**
     * Writes through putString2, so values stored here are read back by getString above.
     */
    public static void putString(Context context, String key, String value) {
        PrefsUtils.putString2(context, key, value);
    }

    /**
     * The getters go through the numbered PrefsUtils readers, while the setters use the plain
     * names.
     */
    public static long getLong(Context context, String key, long def) {
        return PrefsUtils.getLong2(context, key, def);
    }

    public static void putLong(Context context, String key, long value) {
        PrefsUtils.putLong(context, key, value);
    }

    public static int getInt(Context context, String key, int def) {
        return PrefsUtils.getInt2(context, key, def);
    }

    public static void putInt(Context context, String key, int value) {
        PrefsUtils.putInt(context, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return PrefsUtils.getBoolean2(context, key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PrefsUtils.putBoolean(context, key, value);
    }
}
