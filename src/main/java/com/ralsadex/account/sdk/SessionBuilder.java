/*
 * Holds an optional client id and turns it into a new AccountSession on each build call.
 */
package com.ralsadex.account.sdk;

import android.content.Context;

/**
 * Builds an AccountSession that caches its token in the default TokenCache.
 */
public final class SessionBuilder {

    private final Context context;

    /**
     * client id of the session; null means AccountSdk.appId.
     */
    public String appId;

    public SessionBuilder(Context context) {
        this.context = context;
    }

    public AccountSession build() {
        // The null third argument is passed through unchanged.
        return new AccountSession(context, appId, null);
    }
}
