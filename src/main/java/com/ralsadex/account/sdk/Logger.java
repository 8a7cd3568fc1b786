/*
 * Every public method funnels into write, which first drops a message by priority. It formats the
 * message only if arguments were passed, then sends it to the installed Printer or, with none, to
 * logcat. With the defaults, disabled and level ERROR, only ERROR and above are written.
 */
package com.ralsadex.account.sdk;

import android.util.Log;
import android.util.Printer;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * Level-gated log output of the account sdk. Formats are applied only when arguments are given,
 * and a format that does not fit its arguments is written as is, followed by the arguments.
 */
public final class Logger {

    private static final String TAG = "AccountSdk";

    private static volatile boolean enabled = false;

    private static volatile int level = Log.ERROR;

    private static volatile Printer printer;

    private Logger() {
    }

    /**
     * @param enabled whether messages below ERROR are written at all
     * @param level   the lowest priority written
     */
    public static void setEnabled(boolean enabled, int level) {
        Logger.enabled = enabled;
        Logger.level = level;
    }

    /**
     * @param type    output kind (AccountSdk passes 1)
     * @param printer where lines go instead of logcat; null keeps logcat
     */
    public static void setHandler(int type, Printer printer) {
        Logger.printer = printer;
    }

    public static void debug(String tag, String fmt, Object... args) {
        write(Log.DEBUG, tag, fmt, args);
    }

    public static void debug(String tag, Throwable tr) {
        // The stack trace goes in as the format with no arguments, so a percent sign in it is
        // never read as a format.
        write(Log.DEBUG, tag, Log.getStackTraceString(tr));
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(String tag, String fmt, Object... args) {
        write(Log.ERROR, tag, fmt, args);
    }

    public static void log(String tag, String fmt, Object... args) {
        write(Log.VERBOSE, tag, fmt, args);
    }

    public static void print(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void logException(Throwable tr) {
        logException(TAG, tr);
    }

    public static void logException(String tag, Throwable tr) {
        write(Log.ERROR, tag, Log.getStackTraceString(tr));
    }

    private static void write(int priority, String tag, String fmt, Object... args) {
        // For example, setEnabled(false, Log.DEBUG) still drops debug, because it is below ERROR
        // while disabled, and setEnabled(true, Log.WARN) drops info but writes warn.
        if (priority < level || !enabled && priority < Log.ERROR) {
            return;
        }
        // A null fmt becomes the text null.
        String msg = String.valueOf(fmt);
        if (args != null && args.length > 0) {
            try {
                msg = String.format(msg, args);
            } catch (IllegalFormatException e) {
                // For example, error(tag, "%d items", "x") fails the conversion and writes %d
                // items [x].
                msg = msg + " " + Arrays.toString(args);
            }
        }
        // The volatile field is read once, so a setHandler call in between cannot make the null
        // check and the use see different printers.
        Printer out = printer;
        if (out != null) {
            // Printer output keeps the tag as given, even when it is null, while logcat falls back
            // to TAG.
            out.println(tag + ": " + msg);
        } else {
            Log.println(priority, tag == null ? TAG : tag, msg);
        }
    }
}
