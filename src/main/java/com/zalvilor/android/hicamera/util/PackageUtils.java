/*
 * Sends plain text to one app or through a chooser, and checks whether a package is installed.
 */
package com.zalvilor.android.hicamera.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * Shares text to packageName, or through a chooser titled title when it is null.
     */
    public static void share(Context context, String title, String text, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // With a package set, startActivity throws ActivityNotFoundException when that app is
        // absent; the chooser path does not depend on any one app.
        if (packageName != null) {
            intent.setPackage(packageName);
        } else {
            // The chooser wraps the send intent, so the title is used both as EXTRA_TITLE and as
            // the chooser heading.
            intent = Intent.createChooser(intent, title);
        }
        context.startActivity(intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for basic package info only; NameNotFoundException is the not-installed
            // answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same result as isAppInstalled under another name.
     */
    public static boolean isInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }
}
