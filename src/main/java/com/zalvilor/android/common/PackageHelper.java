/*
 * Answers whether a package is installed by delegating to PackageUtils.isAppInstalled with the
 * same arguments.
 */
package com.zalvilor.android.common;

import android.content.Context;

import com.zalvilor.android.hicamera.util.PackageUtils;

public class PackageHelper {

    public static boolean isInstalled(Context context, String packageName) {
        return PackageUtils.isAppInstalled(context, packageName);
    }
}
