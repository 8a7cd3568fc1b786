/*
 * Posts runnables to one Handler bound to the IO looper from LooperCenter. The handler is created
 * lazily on first use, and every other entry point just forwards to runInBackground.
 */
package com.zalvilor.android.cameralib.utils;

import android.os.Handler;

import com.zalvilor.android.base.LooperCenter;

/** Runs work on the app's "io" looper thread; every name below is the same call. */
public class ThreadUtils {
    /**
     * Created once under the class lock; after that every task runs in posting order on the single
     * thread that owns that looper.
     */
    private static Handler handler;

    public static synchronized void runInBackground(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(LooperCenter.getInstance().getOrCreateLooper(LooperCenter.IO));
        }
        handler.post(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void runOnWorker(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void runOnIo(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void runOnPool(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void execute(Runnable runnable) {
        runInBackground(runnable);
    }
}
