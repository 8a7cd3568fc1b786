/*
 * Dialog key listener that returns true for every key, including back, so ChromeClient's alert
 * cannot be dismissed from the keyboard.
 */
package com.ralsadex.account.sdk.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class IgnoreKeyListener implements DialogInterface.OnKeyListener {
	final ChromeClient chromeClient;

	IgnoreKeyListener(ChromeClient chromeClient) {
		this.chromeClient = chromeClient;
	}
	
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
