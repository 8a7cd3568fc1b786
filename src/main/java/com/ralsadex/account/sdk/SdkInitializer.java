/*
 * Offers a static init hook whose body is empty, so calling it has no effect; the private
 * constructor blocks instances.
 */
package com.ralsadex.account.sdk;

import android.content.Context;

/**
 * One-time internal setup of the sdk, run by AccountSdk.init after the app config is read.
 */
public final class SdkInitializer {

    private SdkInitializer() {
    }

    /**
     * Nothing to set up beyond what AccountSdk.init already does (context, log level, app config).
     *
     * @param context the host context
     */
    public static void init(Context context) {
    }
}
