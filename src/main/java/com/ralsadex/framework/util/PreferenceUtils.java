/*
 * Thin wrapper over one private SharedPreferences file; put converts any value with
 * String.valueOf, so put(ctx, "n", 5) is read back by getString as "5".
 */
package com.ralsadex.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps simple values in the framework's preferences file; every value is stored as text. */
public final class PreferenceUtils {
    private static final String NAME = "framework_prefs";

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void put(Context context, String key, Object value) {
        // A null value is passed as a null string, which SharedPreferences treats as removing the
        // key; apply writes asynchronously.
        prefs(context).edit().putString(key, value == null ? null : String.valueOf(value)).apply();
    }
}
