// Stand-in for the beauty SDK's network and licence helper. No licence can be had, so the licence
// check always refuses; the network flag follows the device's connectivity.
package com.zalvilor.android.sense.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /** Whether the network was up at the last check. */
    public static boolean isAvailable = false;

    /** Checks the network, then the licence: refused. */
    public static boolean isAuthorized(Context context) {
        check(context);
        return false;
    }

    /** Checks the network again. */
    public static void check(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        isAvailable = info != null && info.isConnected();
    }
}
