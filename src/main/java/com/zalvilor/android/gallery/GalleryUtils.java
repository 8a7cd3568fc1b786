/*
 * Reads display metrics from the context's resources for the screen width and for dp conversion;
 * dip2px is the same call as dpToPx.
 */
package com.zalvilor.android.gallery;

import android.content.Context;

/** Screen size and dp helpers of the gallery lists. */
public class GalleryUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
