/*
 * Static wrapper that writes a message at error level under the CameraError tag.
 */
package com.zalvilor.android.cameralib.utils;

import com.ralsadex.framework.log.LogUtils;

/** Logs camera errors that the capture goes on after. */
public class ErrorLogger {
    private static final String TAG = "CameraError";

    public static void log(String message) {
        LogUtils.error(TAG, "%s", message);
    }
}
