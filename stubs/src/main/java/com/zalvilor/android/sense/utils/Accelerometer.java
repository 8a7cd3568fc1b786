// Stand-in for the beauty SDK's device-orientation helper over the accelerometer.
package com.zalvilor.android.sense.utils;

import android.content.Context;

public class Accelerometer {
    private boolean started;

    public Accelerometer(Context context) {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }
}
