/*
 * Sends all ad SDK logging through LogUtils under one fixed tag, except the two e methods, which
 * take the caller's tag. Several methods are aliases of one call.
 */
package com.zalvilor.android.adsdk.ads.util;

import com.ralsadex.framework.log.LogUtils;

/**
 * Log of the ad SDK, written through LogUtils (so only when logging is on). The adapters and the
 * net toolbox log by the other names here.
 */
public class Logger {
    private static final String TAG = "HkAdSdk";

    public static void warn(String format, Object... args) {
        LogUtils.w(TAG, format, args);
    }

    /**
     * The arguments are taken as an explicit array and passed to LogUtils.debug unchanged.
     */
    public static void logFormat(String format, Object[] args) {
        LogUtils.debug(TAG, format, args);
    }

    public static void info(String msg) {
        LogUtils.info(TAG, msg);
    }

    public static void error(String msg) {
        LogUtils.error(TAG, msg);
    }

    public static void e(String tag, String msg) {
        LogUtils.error(tag, msg);
    }

    /**
     * The message and the exception are logged as two separate calls.
     */
    public static void e(String tag, String msg, Throwable t) {
        LogUtils.error(tag, msg);
        LogUtils.logException(t);
    }

    public static void logException(Throwable t) {
        LogUtils.logException(t);
    }

    /**
     * reportException, exception, logThrowable and error(Exception) all do exactly what
     * logException does.
     */
    public static void reportException(Throwable t) {
        LogUtils.logException(t);
    }

    public static void exception(Throwable t) {
        LogUtils.logException(t);
    }

    public static void logThrowable(Throwable t) {
        LogUtils.logException(t);
    }

    public static void error(Exception e) {
        LogUtils.logException(e);
    }
}
