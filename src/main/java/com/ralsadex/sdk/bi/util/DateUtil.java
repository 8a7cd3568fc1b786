/*
 * Formats the current local date as year-month-day with US digits, using a fresh formatter on each
 * call.
 */
package com.ralsadex.sdk.bi.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * Today's local date, e.g. "2026-12-15".
	 */
	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
