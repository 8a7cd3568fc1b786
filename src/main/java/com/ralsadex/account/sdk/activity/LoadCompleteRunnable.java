/*
 * Runnable that, when run, calls focusPage and then loadPage on the WebActivity it was built with.
 * It keeps that order and holds no other state.
 */
package com.ralsadex.account.sdk.activity;

/**
 * class for load complete runnable.
 *
 */
final class LoadCompleteRunnable implements Runnable {

    /**
     * the web activity.
     */
    final WebActivity activity;

    /**
     * constructor method.
     *
     * @param activity -
     */
    LoadCompleteRunnable(WebActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.focusPage();
        activity.loadPage();
    }

}
