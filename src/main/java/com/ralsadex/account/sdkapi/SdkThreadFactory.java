/*
 * ThreadFactory for the sdk's fallback pool that names each new thread with a fixed prefix and a
 * running number.
 */
package com.ralsadex.account.sdkapi;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Factory used to name threads.
 */
final class SdkThreadFactory implements ThreadFactory {

    /**
     * the atomic thread count.
     */
    private final AtomicInteger threadCount = new AtomicInteger(0);

    @Override
    public final Thread newThread(Runnable runnable) {
        // incrementAndGet makes the first thread number 1 and keeps numbers unique even when
        // threads are created concurrently.
        return new Thread(runnable, "ExampleSDK #" + threadCount.incrementAndGet());
    }

}
