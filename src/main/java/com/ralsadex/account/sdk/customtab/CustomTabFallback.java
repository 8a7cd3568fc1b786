/*
 * Contract for opening a uri from an activity when Custom Tabs are unavailable.
 */
package com.ralsadex.account.sdk.customtab;

import android.app.Activity;
import android.net.Uri;

/**
 * Opens a url some other way when no browser offers Custom Tabs.
 */
public interface CustomTabFallback {

    void openUri(Activity activity, Uri uri);
}
