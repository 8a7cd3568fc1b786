/*
 * Static helpers that step a legacy Camera's zoom and hand out an ApiBuilder.
 */
package com.zalvilor.android.cameralib.util;

import android.content.Context;
import android.hardware.Camera;

import com.zalvilor.android.cameralib.net.ApiBuilder;

/** Camera zoom steps and the Retrofit builder of the material server. */
public class MaskArrayParser {

    /** Zooms the camera one step in or out, within its zoom range; no-op without zoom support. */
    public static void setZoom(Context context, boolean zoomIn, Camera camera) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        // One step per call. For example, at zoom 0 a zoom-out gives -1, and at maxZoom a zoom-in
        // gives max+1; both are left unapplied.
        int zoom = parameters.getZoom() + (zoomIn ? 1 : -1);
        if (zoom >= 0 && zoom <= parameters.getMaxZoom()) {
            parameters.setZoom(zoom);
            // The parameters are read, changed and written back in full, as the old Camera API
            // requires.
            camera.setParameters(parameters);
        }
    }

    public static ApiBuilder createRetrofitBuilder(Context context, String baseUrl) {
        return ApiBuilder.create(context, baseUrl);
    }
}
