/*
 * Builds a javascript: url that calls reminderUser in the page with the token plus a from
 * parameter. It then logs the url and loads it into the activity's WebView, and so must run on the
 * UI thread.
 */
package com.ralsadex.account.sdk.activity;

import com.ralsadex.account.sdk.Logger;

import org.json.JSONObject;

final class ReminderRunnable implements Runnable {

    final ReminderCallback owner;

    ReminderRunnable(ReminderCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        // A null token or sourceTag is joined in as the text null.
        String script = "javascript:reminderUser(" + toJsString(owner.token + "&from=" + owner.sourceTag) + ")";
        Logger.print("reminderUser", script);
        owner.activity.webView.loadUrl(script);
    }

    /**
     * quotes a value as a javascript string literal for use inside a javascript: url.
     */
    private static String toJsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

}
