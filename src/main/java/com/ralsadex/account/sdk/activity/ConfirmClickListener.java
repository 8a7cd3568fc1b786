/*
 * OK-button listener for ChromeClient's alert dialog. It confirms the captured JsResult so the
 * page's pending alert call returns.
 */
package com.ralsadex.account.sdk.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ChromeClient chromeClient;
	final JsResult result;
    
	ConfirmClickListener(ChromeClient chromeClient, JsResult result) {
    	this.chromeClient = chromeClient;
        this.result = result;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	this.result.confirm();
    }
}
