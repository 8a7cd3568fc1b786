/*
 * Writes one debug line per lifecycle event of every activity in the process, naming the activity
 * by its simple class name.
 */
package com.zalvilor.android.ui.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ralsadex.framework.log.LogUtils;

/** Logs each activity's lifecycle; HiApplication registers it. */
public class ActivityLifecycleWatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * All events use one tag, so filtering on it shows the whole lifecycle trail.
     */
    private static final String TAG = "ActivityLifecycle";

    private void log(Activity activity, String event) {
        // Example: MainActivity's onResume logs "MainActivity resumed" under this tag.
        LogUtils.d(TAG, "%s %s", activity.getClass().getSimpleName(), event);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log(activity, "created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log(activity, "started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log(activity, "resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log(activity, "paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log(activity, "stopped");
    }

    /**
     * Left empty, so state saves produce no line.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log(activity, "destroyed");
    }
}
