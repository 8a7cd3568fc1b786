/*
 * Key listener that turns Enter into a form submit. On Enter key-down it runs a script in the
 * activity's WebView that clicks every submit input through the page's $ function, so the page
 * must define jQuery.
 */
package com.ralsadex.account.sdk.activity;

import android.view.KeyEvent;
import android.view.View;

/**
 * the key listener for submit button.
 *
 */
final class SubmitKeyListener implements View.OnKeyListener {

    /**
     * reference of web activity.
     */
    final WebActivity activity;

    /**
     * constructor method.
     *
     * @param activity -
     */
    SubmitKeyListener(WebActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only Enter on ACTION_DOWN is consumed. Enter key-up and every other key return false and
        // go on to normal handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.webView.loadUrl("javascript:$(\"input[type='submit']\").trigger('click')");
            return true;
        } else {
            return false;
        }
    }

}
