/*
 * CustomTabFallback that does not open the fallback uri. It posts a ReminderRunnable to the
 * activity's UI thread, and the runnable reads this callback's token and sourceTag when it runs.
 */
package com.ralsadex.account.sdk.activity;

import android.app.Activity;
import android.net.Uri;

import com.ralsadex.account.sdk.customtab.CustomTabFallback;

/**
 * fallback that calls the page's reminder script on the ui thread.
 */
final class ReminderCallback implements CustomTabFallback {

    final WebActivity activity;

    String token;

    String sourceTag;

    ReminderCallback(WebActivity activity, String token, String sourceTag) {
        this.activity = activity;
        this.token = token;
        this.sourceTag = sourceTag;
    }

    @Override
    public final void openUri(Activity parent, Uri fallbackUri) {
        // The parent activity and fallbackUri are ignored. The hop to the UI thread is needed
        // because WebView calls must run there.
        activity.runOnUiThread(new ReminderRunnable(this));
    }

}
