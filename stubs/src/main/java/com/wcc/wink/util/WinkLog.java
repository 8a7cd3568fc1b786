/* Stand-in for Wink's log switch: the library logs through the Logger registered here. */
package com.wcc.wink.util;

public final class WinkLog {
    public interface Logger {
        boolean isDebug();

        void v(String tag, String msg, Object... args);

        void i(String tag, String msg, Object... args);

        void d(String tag, String msg, Object... args);

        void w(String tag, String msg, Object... args);

        void e(String tag, String msg, Object... args);
    }

    private static volatile Logger logger;

    private WinkLog() {
    }

    public static void setLogger(Logger l) {
        logger = l;
    }

    public static void d(String tag, String msg, Object... args) {
        Logger l = logger;
        if (l != null && l.isDebug()) {
            l.d(tag, msg, args);
        }
    }

    public static void e(String tag, String msg, Object... args) {
        Logger l = logger;
        if (l != null) {
            l.e(tag, msg, args);
        }
    }
}
