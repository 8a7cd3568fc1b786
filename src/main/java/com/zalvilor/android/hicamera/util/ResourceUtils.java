/*
 * Adds a varargs getString that passes the resource id and arguments to the base class's
 * getFormattedString.
 */
package com.zalvilor.android.hicamera.util;

/**
 * The app's name for cameralib's ResourceUtils, with the names its callers use.
 */
public class ResourceUtils extends com.zalvilor.android.cameralib.utils.ResourceUtils {

    public static String getString(int resId, Object... formatArgs) {
        return getFormattedString(resId, formatArgs);
    }
}
