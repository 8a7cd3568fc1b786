/*
 * Drives one login round trip under Robolectric. HostActivity asks UiAccountHelper for
 * authorization in onCreate, and that starts WebActivity for a result. The test builds that
 * WebActivity from the captured intent and lets its posted page load run. It then answers the page
 * through LoginServer.submit and hands WebActivity's result code and intent back to the host,
 * whose forwarded onActivityResult ends in onSuccess or onError. The login url reaches WebActivity
 * only through a system property, so it is set before the host is built and cleared afterwards.
 */
package com.ralsadex.example.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralsadex.account.sdk.activity.WebActivity;
import com.ralsadex.account.sdkapi.AuthListener;
import com.ralsadex.account.sdkapi.AuthRequest;
import com.ralsadex.account.sdkapi.SessionAuthorizationType;
import com.ralsadex.account.sdkapi.Token;
import com.ralsadex.account.sdkapi.UiAccountHelper;
import com.ralsadex.stub.account.LoginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * Example host of the account sdk: an activity logs in through WebActivity against the sign-in
 * stand-in, prints the token and user, then logs out. Robolectric's WebView runs no script, so the
 * run plays the page's part. Run: mvn -B -o test -Paccount-example
 */
@RunWith(RobolectricTestRunner.class)
public class AccountExample {

    /** The host: starts the login, forwards the result, prints it, logs out. */
    public static class HostActivity extends Activity implements AuthListener {
        private UiAccountHelper accountHelper;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The helper has to exist before restoreSession and requestAuth, which both go through
            // it; the auth request is what starts the activity the test picks up next.
            accountHelper = new UiAccountHelper(this, this);
            accountHelper.restoreSession(savedInstanceState);
            accountHelper.requestAuth(new AuthRequest(SessionAuthorizationType.AUTH), null);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Without this forwarding the helper never sees WebActivity's result, and no listener
            // method runs.
            accountHelper.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onSuccess(Token token) {
            System.out.println("token: " + token.getToken() + ", expires " + token.getExpires());
            System.out.println("user: " + token.getUser());
        }

        @Override
        public void onError(int errCode) {
            System.out.println("login failed: " + errCode);
        }

        @Override
        public void onOAuth(String authUrl) {
            System.out.println("code: " + authUrl);
        }

        void logout() {
            accountHelper.closeSession();
            UiAccountHelper.cleanCache();
            accountHelper.release();
            // Prints true when a usable token is still cached after closing, clearing and
            // releasing.
            System.out.println("logged out, token left: " + !UiAccountHelper.getCurrentToken(this).isInvalid());
        }
    }

    @Test
    public void logInPrintAndLogOut() throws Exception {
        LoginServer server = new LoginServer();
        server.addAccount("demo@example.com", "demo-password");
        System.setProperty(WebActivity.LOGIN_URL_PROPERTY, server.loginUrl());
        try {
            HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            WebActivity web = Robolectric.buildActivity(WebActivity.class, started.intent).setup().get();
            // Runs the work WebActivity posted to its view in onCreate, so the page has been
            // loaded before it is read below.
            shadowOf(Looper.getMainLooper()).idle();
            // setContentView made the web view the only child of the content frame, hence child 0.
            ShadowWebView page = shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0));
            System.out.println("login page: " + page.getLastLoadedUrl());
            LoginServer.submit(page.getLastLoadedUrl(), page.getJavascriptInterface(WebActivity.JS_INTERFACE_NAME),
                "demo@example.com", "demo-password");
            // receiveResult matches started.intent to the request code it was started with and
            // calls the host's onActivityResult.
            shadowOf(host).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
            host.logout();
        } finally {
            server.stop();
            // Cleared so that a later test in the same JVM does not load this server's url.
            System.clearProperty(WebActivity.LOGIN_URL_PROPERTY);
        }
    }
}
