/*
 * Runnable that calls onBackPressed on the activity it holds; JsBridge.onBack and SdkUtils pass it
 * to runOnUiThread so the back press runs on the UI thread.
 */
package com.ralsadex.account.sdk.activity;

import android.app.Activity;

final class BackRunnable implements Runnable {
	final Activity activity;
	final SdkUtils utils;
	BackRunnable(SdkUtils utils2,Activity activity2) {
		utils=utils2;
		activity = activity2;
	}
	@Override
	public final void run() {
		activity.onBackPressed();
	}
}
