/*
 * Handler.post always queues, so the runnable runs later even when posted from the main thread.
 */
package com.zalvilor.ownadsdk.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public final class MainThread {

	public static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
