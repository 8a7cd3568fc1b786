/*
 * Runnable that applies a user agent string to the WebView of the JsBridge's activity through the
 * WebView's settings. It does nothing when that activity has no WebView.
 */
package com.ralsadex.account.sdk.activity;

/**
 * class for user agent runnable.
 *
 */

final class UserAgentRunnable implements Runnable {
    /**
     * the owner js bridge.
     */
    final JsBridge owner;

    /**
     * reference of user agent.
     */
    final String userAgent;

    /**
     * constructor method.
     *
     * @param owner     -
     * @param userAgent -
     */
    UserAgentRunnable(JsBridge owner, String userAgent) {
        super();
        this.owner = owner;
        this.userAgent = userAgent;
    }

    @Override
    public final void run() {
        // The WebView reference can be null here. The check keeps the task from throwing, and the
        // user agent is then not applied.
        if (owner.webActivity.webView != null) {
            owner.webActivity.webView.getSettings().setUserAgentString(userAgent);
        }
    }
}
