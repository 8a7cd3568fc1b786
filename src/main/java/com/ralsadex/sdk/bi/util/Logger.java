/*
 * Static logcat wrapper under the tag "BI_SDK"; the public enabled field gates both levels, and
 * null messages print as "null".
 */
package com.ralsadex.sdk.bi.util;

import android.util.Log;

/**
 * BI SDK logcat output, written only while enabled (BIManager.setDebugMode).
 */
public class Logger {
	private static final String TAG = "BI_SDK";

	public static boolean enabled = false;

	public static void info(String msg) {
		if (enabled) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void error(String msg) {
		if (enabled) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
