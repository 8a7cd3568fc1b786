// Stand-in for the beauty SDK's licence check. No licence can be had, so it always refuses.
package com.zalvilor.android.sense.utils;

import android.content.Context;

public class NetworkUtils {
    /** Whether the SDK's licence has been checked and granted. */
    public static boolean isAvailable = false;

    public static boolean isAuthorized(Context context) {
        return false;
    }

    /** Checks the licence again: refused. */
    public static void check(Context context) {
        isAvailable = false;
    }
}
