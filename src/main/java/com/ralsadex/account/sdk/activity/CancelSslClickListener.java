/*
 * Dialog button handler for a certificate error reported to SslWebViewClient. Pressing it cancels
 * the SslErrorHandler, so the WebView stops loading the resource whose certificate failed
 * validation.
 */
package com.ralsadex.account.sdk.activity;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * class listens to the cancel button of the dialog in the web view
 *
 */
final class CancelSslClickListener implements DialogInterface.OnClickListener {

    /**
     * reference to the host outer class.
     */
    final SslWebViewClient host;

    /**
     * reference to the outer ssl handler.
     */
    final SslErrorHandler handler;

    /**
     * constructor method.
     *
     * @param host    -
     * @param handler -
     */
    CancelSslClickListener(SslWebViewClient host, SslErrorHandler handler) {
        super();
        this.host = host;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The load stays paused until the handler gets an answer. Cancel leaves the failed
        // resource unloaded.
        this.handler.cancel();
    }

}
