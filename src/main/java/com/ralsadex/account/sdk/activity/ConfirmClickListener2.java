/*
 * Confirm-button handler for a WebView JavaScript dialog, the counterpart of CancelClickListener.
 * Pressing it confirms the pending JsResult, so the page's confirm() call returns true.
 */
package com.ralsadex.account.sdk.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * class listens to the confirm button of the dialog in the web view
 *
 */
final class ConfirmClickListener2 implements DialogInterface.OnClickListener {

    /**
     * reference to the outer client.
     */
    final ChromeClient host;

    /**
     * the js result.
     */
    final JsResult result;

    /**
     * constructor method.
     *
     * @param host   -
     * @param result -
     */
    ConfirmClickListener2(ChromeClient host, JsResult result) {
        super();
        this.host = host;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Confirming completes the page's waiting dialog call. Until a JsResult is answered, the
        // script that opened the dialog stays blocked.
        this.result.confirm();
    }

}
