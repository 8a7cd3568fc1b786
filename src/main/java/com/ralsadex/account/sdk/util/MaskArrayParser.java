/*
 * Two package manager lookups: whether any activity can handle an intent, and whether a package is
 * installed.
 */
package com.ralsadex.account.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Package manager checks: installed packages and activities that answer an intent.
 */
public final class MaskArrayParser {

    private MaskArrayParser() {
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Only the lookup matters; NameNotFoundException is the sole signal for a missing
            // package, so it maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
