/*
 * Key listener for a WebView JavaScript dialog that swallows every key event, so the dialog can be
 * closed only through its buttons.
 */
package com.ralsadex.account.sdk.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * class ignore the key event from the dialog.
 *
 */
final class IgnoreKeyListener2 implements DialogInterface.OnKeyListener {

    /**
     * reference to the outer client.
     */
    final ChromeClient host;

    /**
     * constructor method.
     *
     * @param host -
     */
    IgnoreKeyListener2(ChromeClient host) {
        super();
        this.host = host;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes every key, including back, so no key can dismiss the dialog
        // without an answer to the JsResult.
        return true;
    }

}
