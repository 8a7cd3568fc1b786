/*
 * WebViewClient for the activity's WebView. It logs page start and finish, and it answers every
 * certificate error with an alert whose buttons both lead to CancelSslClickListener on the handler
 * WebView supplied. It keeps all navigation inside the WebView, except mailto urls, which are
 * handed to another app through an ACTION_SENDTO intent. The activity reference is used both as
 * the dialog's context and to start that intent.
 */
package com.ralsadex.account.sdk.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsadex.account.sdk.Logger;

/**
 * class for ssl web view client, which will callback when it gets ssl errors while loading web
 * page.
 *
 */
final class SslWebViewClient extends WebViewClient {

    /**
     * reference of web activity.
     */
    final WebActivity activity;

    /**
     * constructor method.
     *
     * @param activity -
     */
    SslWebViewClient(WebActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.log("WebActivity", "onPageFinished url = %s", url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logger.log("WebActivity", "onPageStarted url = %s", url);
    }

    @Override
    public final void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {

        Log.i("onReceivedSslError", "onReceivedSslError");
        String message = "Security certificate validation failed, the page cannot be loaded.";

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton("ok", new CancelSslClickListener(this, handler));
        builder.setNegativeButton("cancel",
                new CancelSslClickListener(this, handler));
        builder.create().show();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("URL", url);
        if (url.startsWith("mailto:")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            // If startActivity throws, for example when no app handles mailto, the exception is
            // only logged and the WebView stays on its current page.
            try {
                activity.startActivity(intent);
            } catch (RuntimeException e) {
                Logger.logException("WebActivity", e);
            } catch (Exception e) {
                Logger.logException("WebActivity", e);
            }
        } else {
            view.loadUrl(url);
        }
        return true;
    }

}
