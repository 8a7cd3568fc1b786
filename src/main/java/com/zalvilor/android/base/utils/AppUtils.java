/*
 * Tells whether the current process is other than the app's main process by matching its pid in
 * the running process list.
 */
package com.zalvilor.android.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class AppUtils {

    /**
     * True when this process is not the app's main process (a service's own process), where the
     * app-wide set-up is not needed.
     */
    public static boolean shouldSkipInit(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or process list falls through to false, so set-up runs.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    // The main process is named after the package, so any other name means a
                    // separate process.
                    return !context.getPackageName().equals(info.processName);
                }
            }
        }
        // When the pid is not listed, the answer is false and initialisation goes ahead.
        return false;
    }
}
