/*
 * Keeps a static reference to the running application. getContext returns null until onCreate has
 * run, for example inside a content provider created earlier.
 */
package com.zalvilor.android.cameralib.app;

import android.app.Application;
import android.content.Context;

/** The application base: keeps the application context for code that has none at hand. */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
