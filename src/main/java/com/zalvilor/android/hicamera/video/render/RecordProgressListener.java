/*
 * Callback passed by SurfaceEncoder with each render request, so that drawn frames can be counted.
 */
package com.zalvilor.android.hicamera.video.render;

/**
 * Called once for each frame drawn into the recording.
 */
public interface RecordProgressListener {
    void onFrameUpdate();
}
