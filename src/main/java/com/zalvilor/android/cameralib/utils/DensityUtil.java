/*
 * Static dp-to-pixel conversion that delegates to ResourceUtils.dpToPx.
 */
package com.zalvilor.android.cameralib.utils;

/** dp to pixels with the application's display density. */
public class DensityUtil {

    public static int dipToPx(float dp) {
        return ResourceUtils.dpToPx(dp);
    }
}
