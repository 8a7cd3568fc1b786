/*
 * Input connection that turns a one-character backward delete from the keyboard into a DEL
 * key-down and key-up pair, so the target view sees a real backspace. Every other deletion uses
 * the default behaviour.
 */
package com.ralsadex.account.sdk.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public final class DeleteKeyInputConnection extends BaseInputConnection {

	private DeleteKeyInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
	}

	@Override
	public final boolean deleteSurroundingText(int before, int after) {
		boolean ret;
		if (before == 1 && after == 0) {
			// The && sends the key-up only if the key-down succeeded; if either send fails, the
			// method reports false.
			ret = super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
			 && super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		} else {
			ret = super.deleteSurroundingText(before, after);
		}
		return ret;
	}
}
