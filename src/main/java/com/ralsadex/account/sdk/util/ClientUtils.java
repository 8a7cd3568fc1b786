/*
 * Reports whether the package named by CLIENT_PACKAGE is installed, by handing the lookup to
 * MaskArrayParser.isPackageInstalled.
 */
package com.ralsadex.account.sdk.util;

import android.content.Context;

/**
 * Checks for the account client app, which then hosts the web login instead of this app.
 */
public final class ClientUtils {

    public static final String CLIENT_PACKAGE = "com.ralsadex.account.sdk";

    private ClientUtils() {
    }

    public static boolean isClientInstalled(Context context) {
        return MaskArrayParser.isPackageInstalled(context, CLIENT_PACKAGE);
    }
}
