/*
 * Receives the swipes, taps and pinch zoom steps that CameraGestureDetector reports.
 */
package com.zalvilor.android.hicamera.camera;

public interface CameraGestureCallback {
     void right();

     void left();

     void cancel();

     void takePhoto(float x, float y);

     void handleZoom(boolean out);
}
