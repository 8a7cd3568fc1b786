/*
 * Login screen set up in onCreate. The intent extras are copied into fields, and a
 * JavaScript-enabled ProgressWebView gets its client, the JsBridge under JS_INTERFACE_NAME and a
 * key listener. The web view becomes the content view, and a LoadCompleteRunnable is posted to it.
 * loadPage then builds the page url from the system property plus query parameters taken from
 * those fields and further extras. Every outcome reaches the caller through setResult and finish:
 * an error intent when no url is set, RESULT_CANCELED on back.
 */
package com.ralsadex.account.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * In-app login screen: shows the account pages in a ProgressWebView whose script talks to
 * JsBridge. The page url comes from the system property {@link #LOGIN_URL_PROPERTY}; the
 * request extras go to it as query parameters. Results go back through setResult.
 */
public final class WebActivity extends Activity {

    /**
     * system property holding the url of the account pages.
     */
    public static final String LOGIN_URL_PROPERTY = "com.ralsadex.account.loginUrl";

    /**
     * name under which the page's script finds JsBridge.
     */
    public static final String JS_INTERFACE_NAME = "JSInterface";

    ProgressWebView webView;

    String packageName;

    String appId;

    String accessToken;

    int accountType;

    String authType;

    String username;

    int bindType;

    int webAction;

    boolean popupWindow;

    String pendingUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing string extras stay null, and missing int extras become 0.
        appId = intent.getStringExtra("APP_ID");
        packageName = intent.getStringExtra("PACKAGE_NAME");
        authType = intent.getStringExtra("AUTH_TYPE");
        webAction = intent.getIntExtra("WEB_ACTION", 0);
        accessToken = intent.getStringExtra("ACCESS_TOKEN");
        accountType = intent.getIntExtra("ACCOUNT_TYPE", 0);
        username = intent.getStringExtra("USERNAME");
        bindType = intent.getIntExtra("BIND_TYPE", 0);

        webView = new ProgressWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SslWebViewClient(this));
        webView.addJavascriptInterface(new JsBridge(this), JS_INTERFACE_NAME);
        webView.setOnKeyListener(new SubmitKeyListener(this));
        setContentView(webView);
        // Posting defers the runnable until the main looper runs it after onCreate; under
        // Robolectric the looper must be idled for it to run.
        webView.post(new LoadCompleteRunnable(this));
    }

    /**
     * Gives the page the key focus, so typed keys and ENTER reach it.
     */
    void focusPage() {
        webView.requestFocus();
    }

    /**
     * Loads the account page, or ends with an error when no url is set.
     */
    void loadPage() {
        String url = System.getProperty(LOGIN_URL_PROPERTY);
        // TextUtils.isEmpty treats an unset property and an empty one alike.
        if (TextUtils.isEmpty(url)) {
            Intent data = new Intent();
            data.putExtra("ERROR_CODE", 1);
            data.putExtra("ERROR_CAUSE", "no login url");
            // RESULT_FIRST_USER with ERROR_CODE 1 lets the caller tell a missing url from a
            // cancel, which returns RESULT_CANCELED.
            setResult(RESULT_FIRST_USER, data);
            finish();
            return;
        }
        Intent intent = getIntent();
        // buildUpon keeps any query already in the property's url. For appId a, authType AUTH and
        // no int extras, the added part is
        // appId=a&authType=AUTH&webAction=0&showWhichThirdLogin=0&titleHeight=0&titleColor=0.
        Uri.Builder builder = Uri.parse(url).buildUpon()
            .appendQueryParameter("appId", appId)
            .appendQueryParameter("authType", authType)
            .appendQueryParameter("webAction", String.valueOf(webAction))
            .appendQueryParameter("showWhichThirdLogin", String.valueOf(intent.getIntExtra("showWhichThirdLogin", 0)))
            .appendQueryParameter("titleHeight", String.valueOf(intent.getIntExtra("H5TITLE_HEIGHT", 0)))
            .appendQueryParameter("titleColor", String.valueOf(intent.getIntExtra("H5TITLE_COLOR", 0)));
        // Optional parameters are added only when their extra is present.
        if (intent.getStringExtra("REDIRECT_URI") != null) {
            builder.appendQueryParameter("redirectUri", intent.getStringExtra("REDIRECT_URI"));
        }
        if (intent.getStringExtra("ACCOUNT_DES") != null) {
            builder.appendQueryParameter("accountDes", intent.getStringExtra("ACCOUNT_DES"));
        }
        webView.loadUrl(builder.build().toString());
    }

    /**
     * While the page shows a popup, back closes it; otherwise the login is cancelled.
     */
    @Override
    public void onBackPressed() {
        if (popupWindow && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // The result is set before super.onBackPressed finishes the activity, since a result set
        // after finishing is not delivered.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }
}
