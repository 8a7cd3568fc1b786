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
        WebActivity.access$3400(activity);
        WebActivity.access$3500(activity);
    }

}
