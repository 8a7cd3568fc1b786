/*
 * Runs tap-to-focus on the android.hardware.Camera API. It shows a shrinking focus marker at the
 * touched preview point, converts that point into focus and metering areas in the camera's -1000
 * to 1000 coordinate space, and starts auto focus. When the camera is non-null, failures in
 * reading or applying parameters or in starting focus are reported through the callback as an
 * unsuccessful focus. calculateFocusRect and clamp do the coordinate mapping, and getScreenY is a
 * separate helper for a view's on-screen top.
 */
package com.zalvilor.android.hicamera.camera;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import com.ralsadex.framework.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FocusHelper {

    public static void startFocus(Camera camera, float x, float y, int previewW, int previewH, ImageView focusImg, Camera.AutoFocusCallback callback) {
        // A null camera makes the whole call a no-op, and the callback is not invoked.
        if (camera != null) {
            Camera.Parameters parameters = null;
            try {
                parameters = camera.getParameters();
                // Devices with no focus-area support get plain auto focus, with no marker and no
                // areas set.
                if (parameters != null && (parameters.getMaxNumFocusAreas() <= 0)) {
                    camera.autoFocus(callback);
                    return;
                }
            } catch (Exception e) {
                if (LogUtils.isDebug()) {
                    LogUtils.logException(e);
                }
                // A failed parameter read is reported as an unsuccessful focus, so the caller
                // still hears back.
                callback.onAutoFocus(false, null);
                return;
            }
            if (parameters == null) {
                callback.onAutoFocus(false, null);
            } else {
                // Centres the marker on the touch point, then shrinks it to 0.8 over 200ms.
                focusImg.setX(x - focusImg.getWidth() / 2);
                focusImg.setY(y - focusImg.getHeight() / 2);
                focusImg.setVisibility(View.VISIBLE);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(focusImg, "scaleX", 1f, 0.8f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(focusImg, "scaleY", 1f, 0.8f);
                scaleX.setDuration(200);
                scaleY.setDuration(200);
                scaleX.start();
                scaleY.start();
                try {
                    // Stops any focus still running before new areas are set; a failure here is
                    // only logged, and the attempt continues.
                    camera.cancelAutoFocus();
                } catch (Exception e) {
                    if (LogUtils.isDebug()) {
                        LogUtils.logException(e);
                    }
                }
                List<Camera.Area> areas = new ArrayList<>();
                List<Camera.Area> meteringAreas = new ArrayList<>();
                Camera.Size previewSize = parameters.getPreviewSize();
                // Focus uses a 300-unit square and metering a 450-unit square (coefficient 1.5)
                // around the same point, both at the full weight of 1000.
                Rect focusBound = calculateFocusRect(x, y, 1f, previewW, previewH, previewSize);
                Rect meteringFocusBound = calculateFocusRect(x, y, 1.5f, previewW, previewH, previewSize);
                try {
                    areas.add(new Camera.Area(focusBound, 1000));
                    meteringAreas.add(new Camera.Area(meteringFocusBound, 1000));
                    parameters.setMeteringAreas(meteringAreas);
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    parameters.setFocusAreas(areas);
                    camera.setParameters(parameters);
                    camera.autoFocus(callback);
                } catch (Exception e) {
                    if (LogUtils.isDebug()) {
                        LogUtils.logException(e);
                    }
                    callback.onAutoFocus(false, null);
                }
            }
        }
    }

    public static Rect calculateFocusRect(float x, float y, float coefficient,
                                           int previewW, int previewH, Camera.Size previewSize) {
        // Camera area space runs from -1000 to 1000 on both axes; the side is 300 times the
        // coefficient, so 1.5 gives 450.
        int width = Float.valueOf(300 * coefficient).intValue();
        int height = width;
        // The touch y along previewH sets the area's horizontal axis, and x along previewW sets
        // its vertical one. For example, y 960 of 1920 maps to 0; minus half of 300 gives -150,
        // which lies inside [-1000, 700], so the rect spans -150 to 150.
        int centerX = (int) (y / previewH * 2000 - 1000);
        // After clamping, centerX holds the left edge, limited so the whole square stays inside
        // -1000 to 1000.
        centerX = clamp(centerX - width / 2, -1000, 1000 - width);

        int centerY = (int) (x / previewW * 2000 - 1000);
        // For example, x 0 of 1080 maps to -1000, minus 150 gives -1150, and the clamp raises it
        // to -1000, so the rect spans -1000 to -700 on this axis.
        centerY = clamp(centerY - height / 2, -1000, 1000 - height);
        RectF rectF = new RectF(centerX, centerY, centerX + width, centerY + height);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right),
                Math.round(rectF.bottom));
    }

    /**
     * Both bounds are inclusive; the max test runs first, so max wins when min is greater than
     * max.
     */
    public static int clamp(int target, int min, int max) {
        if (target > max) {
            target = max;
        } else if (target < min) {
            target = min;
        }
        return target;
    }

    /**
     * Returns the view's top edge in screen coordinates, taken from getLocationOnScreen.
     */
    public static int getScreenY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

}
