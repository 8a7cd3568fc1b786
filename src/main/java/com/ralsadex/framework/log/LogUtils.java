/*
 * Writes to logcat only while the shared debug flag is on. Every alias for the check or a level
 * funnels into isDebug, println or logException. setDebug flips the flag for all threads at once,
 * and formatting happens only after the flag passes, so disabled logging costs just the check.
 */
package com.ralsadex.framework.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Logging facade of the framework. One debug switch decides whether anything is written;
 * callers use several names for the same check and the same levels, so those names delegate here.
 */
public final class LogUtils {
    private static final String TAG = "LogUtils";

    /**
     * Volatile so a setDebug on one thread is seen by loggers on other threads without locking;
     * starts off.
     */
    private static volatile boolean debug = false;

    private LogUtils() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean isLoggable() {
        return isDebug();
    }

    public static boolean isEnabled() {
        return isDebug();
    }

    public static boolean isDebugMode() {
        return isDebug();
    }

    public static boolean isLogEnabled() {
        return isDebug();
    }

    /** Writes a message at the given level; args are formatted into fmt only when there are any. */
    public static void println(int priority, String tag, String fmt, Object... args) {
        // Checked first so a disabled logger does no formatting work.
        if (!debug) {
            return;
        }
        // A null fmt becomes the text "null" rather than throwing.
        String msg = String.valueOf(fmt);
        if (args != null && args.length > 0) {
            try {
                // E.g. fmt "id=%d" with args {5} gives "id=5".
                msg = String.format(msg, args);
            } catch (IllegalFormatException ex) {
                // A pattern that does not match its args is not fatal: "id=%d" with {"x"} is
                // logged as "id=%d [x]".
                msg = msg + " " + java.util.Arrays.toString(args);
            }
        }
        Log.println(priority, tag == null ? TAG : tag, msg);
    }

    /**
     * Logs at DEBUG level; d, logFormat and log reach println through here.
     */
    public static void debug(String tag, String fmt, Object... args) {
        println(Log.DEBUG, tag, fmt, args);
    }

    public static void d(String tag, String fmt, Object... args) {
        debug(tag, fmt, args);
    }

    public static void logFormat(String tag, String fmt, Object... args) {
        debug(tag, fmt, args);
    }

    public static void log(String tag, String fmt, Object... args) {
        debug(tag, fmt, args);
    }

    public static void v(String tag, String fmt, Object... args) {
        println(Log.VERBOSE, tag, fmt, args);
    }

    public static void info(String tag, String fmt, Object... args) {
        println(Log.INFO, tag, fmt, args);
    }

    public static void i(String tag, String fmt, Object... args) {
        info(tag, fmt, args);
    }

    public static void w(String tag, String fmt, Object... args) {
        println(Log.WARN, tag, fmt, args);
    }

    public static void error(String tag, String fmt, Object... args) {
        println(Log.ERROR, tag, fmt, args);
    }

    public static void e(String tag, String fmt, Object... args) {
        error(tag, fmt, args);
    }

    /** Writes a throwable with its stack trace. */
    public static void logException(Throwable t) {
        if (debug && t != null) {
            // getMessage may be null, so it is logged as the text "null", with the stack trace
            // attached.
            Log.e(TAG, String.valueOf(t.getMessage()), t);
        }
    }

    public static void log(Throwable t) {
        logException(t);
    }

    public static void logError(Throwable t) {
        logException(t);
    }

    public static void printException(Throwable t) {
        logException(t);
    }

    public static void printStackTrace(Throwable t) {
        logException(t);
    }

    public static void logThrowable(Throwable t) {
        logException(t);
    }

    public static void print(Throwable t) {
        logException(t);
    }

    public static void error(Throwable t) {
        logException(t);
    }

    public static void e(Throwable t) {
        logException(t);
    }
}
