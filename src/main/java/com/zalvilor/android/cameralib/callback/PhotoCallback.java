/*
 * Implemented by callers to receive a capture's saved path or its failure code.
 */
package com.zalvilor.android.cameralib.callback;

/** Result of a camera capture: the saved photo's path, or an error code. */
public interface PhotoCallback {
    void onPhotoCaptured(String path);

    void onError(int code);
}
