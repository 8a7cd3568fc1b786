/*
 * Wraps one static single-thread executor, so tasks run one at a time in the order submitted;
 * nothing here shuts that thread down.
 */
package com.zalvilor.android.adsdk.ads.mediator.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the ad pool's commands in order on one background thread.
 */
public class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
