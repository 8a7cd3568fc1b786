/*
 * Tracks device orientation through an OrientationEventListener and snaps it to 0, 90, 180 or 270
 * degrees. There is one shared instance; init starts the listener once and stop removes it.
 * getDisplayRotation reads the last snapped value from any thread.
 */
package com.zalvilor.android.cameralib;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows the device orientation while the camera screen runs (init to stop) and gives it as a
 * display rotation of 0, 90, 180 or 270 degrees.
 */
public class CameraManager {
    private static final CameraManager INSTANCE = new CameraManager();

    private OrientationEventListener listener;
    /**
     * volatile, so reads from any thread see the value most recently written by the listener.
     */
    private volatile int displayRotation;

    public static CameraManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // A repeated init is ignored until stop has cleared the listener.
        if (listener != null) {
            return;
        }
        // The application context is used, so the listener holds no reference to an activity.
        listener = new OrientationEventListener(context.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    // Adding 45 rounds to the nearest quarter turn: 44 gives 0, 46 gives 90, and
                    // 350 gives 360, which % 360 turns back into 0.
                    displayRotation = ((orientation + 45) / 90 * 90) % 360;
                }
            }
        };
        // Without an orientation sensor the listener is never enabled, and the rotation stays at
        // its last value, initially 0.
        if (listener.canDetectOrientation()) {
            listener.enable();
        }
    }

    public synchronized void stop() {
        if (listener != null) {
            listener.disable();
            // Clearing the field lets a later init start a fresh listener.
            listener = null;
        }
    }

    public int getDisplayRotation() {
        return displayRotation;
    }
}
