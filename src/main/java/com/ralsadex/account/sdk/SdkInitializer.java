package com.ralsadex.account.sdk;

import android.content.Context;

/**
 * One-time internal setup of the sdk, run by AccountSdk.init after the app config is read.
 */
public final class SdkInitializer {

    private SdkInitializer() {
    }

    /**
     * Keeps the application context for the sessions built later.
     *
     * @param context the host context
     */
    public static void init(Context context) {
        AccountSession.initAppContext(context);
    }
}
