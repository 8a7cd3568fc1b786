/*
 * Shows the page's JavaScript alert and confirm calls as native AlertDialogs on the WebView's
 * activity, and copies page-load progress into the ProgressWebView's bar. Each dialog gets a
 * button listener that settles the JsResult and a key listener that consumes every key, so keys
 * cannot close the dialog. Both Js handlers return true, which tells WebView that this client has
 * taken over the dialog.
 */
package com.ralsadex.account.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows JavaScript alerts and confirms as dialogs and updates the progress bar.
 */
public final class ChromeClient extends WebChromeClient {
	final ProgressWebView webView;
	
	public ChromeClient(final ProgressWebView webView) {
		this.webView = webView;
	}

	@Override
    public final boolean onJsAlert(WebView view, String url, String message,
            JsResult result) {
	    // The cast requires the WebView to have been built with an Activity context; any other
	    // context type throws ClassCastException here.
	    Activity activity = (Activity) view.getContext();
	    if (activity != null && !activity.isFinishing()) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Notification").setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new ConfirmClickListener(this, result));
            builder.setOnKeyListener(new IgnoreKeyListener(this));
            builder.setCancelable(false);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // The alert's result is confirmed as soon as the dialog is shown, so the page's script
            // continues without waiting for OK.
            result.confirm();
	    }
        return true;
    }
	
    @Override
    public final boolean onJsConfirm(WebView view, String url, String message,
            JsResult result) {
        Activity activity = (Activity) view.getContext();
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Notification").setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new ConfirmClickListener2(this, result));
            builder.setNegativeButton(android.R.string.cancel, new CancelClickListener(this, result));
            builder.setOnKeyListener(new IgnoreKeyListener2(this));        
            AlertDialog alertDialog = builder.create();
            // Outside touches are disabled and IgnoreKeyListener2 is set as the key listener, so
            // the OK or Cancel button is the intended way for the page to get a true or false
            // answer.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
        return true;
    }
    
    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // At 100 the bar is hidden. Any other value first shows the bar again with max set to 100
        // if it was hidden, then sets the value. For example, 40 shows the bar at 40 of 100.
        if (newProgress == 100) {
            this.webView.progressBar.setVisibility(View.GONE);
        } else {
            if (this.webView.progressBar.getVisibility() == View.GONE) {
                this.webView.progressBar.setMax(100);
                this.webView.progressBar.setVisibility(View.VISIBLE);
            }
            this.webView.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
   }
}
