/*
 * Answers the connectivity question by passing the context straight to
 * ImageUtils.isNetworkAvailable.
 */
package com.zalvilor.android.cameralib.utils;

import android.content.Context;

/** Whether a network connection is up. */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return ImageUtils.isNetworkAvailable(context);
    }
}
