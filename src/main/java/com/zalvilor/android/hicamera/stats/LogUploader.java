/*
 * Writes three kinds of ad records to the log under one tag: a step, a load result and a status
 * code. The other three methods are aliases that differ only in name. Argument count decides which
 * record an overloaded name writes.
 */
package com.zalvilor.android.hicamera.stats;

import android.content.Context;

import com.ralsadex.framework.log.LogUtils;

/**
 * Stand-in for the ad-funnel log uploader (its collection server is outside): each record is
 * written to the log as one comma-joined line. Callers use three names for each of its three
 * records; the others delegate.
 */
public class LogUploader {
    /**
     * The single tag lets all three record kinds be filtered together from the log.
     */
    private static final String TAG = "LogUploader";

    public static void init(Context context) {
        // Logs only the package name; no state is set up, so the record methods do not depend on
        // init having run.
        LogUtils.i(TAG, "started for %s", context.getPackageName());
    }

    /** One step of an ad placement: name, ad position, step, channel, extra. */
    public static void uploadEvent(Context context, String name, String adPos, String step, String channel, String extra) {
        // Fields are logged in argument order, so a caller's ("splash", "p1", "load", "gp", "")
        // comes out as those five values separated by commas.
        LogUtils.i(TAG, "%s,%s,%s,%s,%s", name, adPos, step, channel, extra);
    }

    /** An ad load's result, with its error code and time in ms. */
    public static void uploadEventDetailed(Context context, String name, String adPos, String step, String channel,
                                           String extra, boolean success, int code, long millis) {
        // Adds the load's result, error code and duration after the five step fields, in that
        // order.
        LogUtils.i(TAG, "%s,%s,%s,%s,%s,%s,%d,%d", name, adPos, step, channel, extra, success, code, millis);
    }

    /** A placement's status code, like "1001,0". */
    public static void reportEvent(Context context, String code) {
        // The code is logged as given, so any fields it holds must already be joined by the
        // caller.
        LogUtils.i(TAG, "%s", code);
    }

    public static void logEvent(Context context, String name, String adPos, String step, String channel, String extra) {
        uploadEvent(context, name, adPos, step, channel, extra);
    }

    /**
     * The six-argument logAdEvent writes a step record, while the nine-argument one below writes a
     * result record.
     */
    public static void logAdEvent(Context context, String name, String adPos, String step, String channel, String extra) {
        uploadEvent(context, name, adPos, step, channel, extra);
    }

    /**
     * Same as uploadEventDetailed under another name.
     */
    public static void logAdResult(Context context, String name, String adPos, String step, String channel,
                                   String extra, boolean success, int code, long millis) {
        uploadEventDetailed(context, name, adPos, step, channel, extra, success, code, millis);
    }

    public static void logAdEvent(Context context, String name, String adPos, String step, String channel,
                                  String extra, boolean success, int code, long millis) {
        uploadEventDetailed(context, name, adPos, step, channel, extra, success, code, millis);
    }

    /**
     * Both logCode and logAdStatus end in reportEvent and write the same record.
     */
    public static void logCode(Context context, String code) {
        reportEvent(context, code);
    }

    public static void logAdStatus(Context context, String code) {
        reportEvent(context, code);
    }
}
