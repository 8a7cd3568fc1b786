/*
 * Supplies the GPU filter object for a filter style, and the colour resource that marks a selected
 * filter item.
 */
package com.zalvilor.android.cameralib;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.af;
import jp.co.cyberagent.android.gpuimage.aw;

/**
 * Builds the GPU filter of a filter style. Every style is a lookup filter (aw) so that its
 * intensity can be set; the original (NUM101) and a model-file item (no type) get one at full
 * intensity that the renderer leaves as it is.
 */
public class FilterFactory {

    /**
     * Returns a new aw on every call, whatever type or context is passed, so callers never share a
     * filter instance.
     */
    public static af createFilter(FilterType type, Context context) {
        return new aw();
    }

    /** Colour of the selection mark: one for the bundled model filters, one for the styles. */
    public static int getColorRes(FilterItem item) {
        return item.modelName != null ? R.color.filter_selected_model : R.color.filter_selected_style;
    }
}
