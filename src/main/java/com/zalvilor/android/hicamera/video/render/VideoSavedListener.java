/*
 * Single-method callback interface; implementers receive the saved file's path.
 */
package com.zalvilor.android.hicamera.video.render;

/**
 * Called with the path of a finished recording.
 */
public interface VideoSavedListener {
    void onVideoSaved(String path);
}
