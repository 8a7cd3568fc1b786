/*
 * Stores one boolean, the GPS flag, in a private preferences file; it reads false until
 * setGpsEnabled has written it, and writes apply asynchronously.
 */
package com.ralsadex.sdk.bi.util;

import android.content.Context;

/**
 * BI SDK settings kept in SharedPreferences.
 */
public class Prefs {
	private static final String NAME = "sdk_bi_prefs";
	private static final String KEY_GPS = "gps_enabled";

	public static void setGpsEnabled(Context context, boolean flag) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_GPS, flag).apply();
	}

	public static boolean isGpsEnabled(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(KEY_GPS, false);
	}
}
