/*
 * Stores a size in dp and scales it by the screen density each time it is read.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import android.content.Context;

/**
 * Ad size in dp, given to adapters in pixels.
 */
public class HkMediatorAdSize {
    private final int width;
    private final int height;

    public HkMediatorAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        // The result is rounded, e.g. at density 2.75 a width of 320 dp gives 880 px and a height
        // of 50 dp gives 137.5, which rounds to 138.
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
