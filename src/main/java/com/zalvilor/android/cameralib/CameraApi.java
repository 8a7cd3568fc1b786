/*
 * Exposes the open camera and its flash mode to the camera controls.
 */
package com.zalvilor.android.cameralib;

import android.hardware.Camera;

/** The open camera and its flash, as the camera controls see them. */
public interface CameraApi {
    Camera getCamera();

    void setFlashMode(String flashMode);

    String getFlashMode();

    Camera getRawCamera();
}
