/*
 * Exercises UiAccountHelper under Robolectric across several flows: init reading values from the
 * manifest, the web login round trip through a local LoginServer, token caching and expiry, logout
 * and release, session save and restore across activity recreation, and account-app screens whose
 * results come back through onActivityResult. setUp resets the sdk's static context, init flag,
 * active session and the account app's sign-in, so each test starts from nothing. tearDown undoes
 * the enabled flag and the login URL property, and stops any server. One shared listener appends
 * every callback value to heard, so tests assert the exact callback sequence.
 */
package com.ralsadex.account.sdkapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralsadex.account.sdk.AccountSession;
import com.ralsadex.account.sdk.TokenCache;
import com.ralsadex.account.sdk.activity.WebActivity;
import com.ralsadex.stub.account.AccountAppStub;
import com.ralsadex.stub.account.LoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UiAccountHelperTest {

    /**
     * Bundle key that TokenCache uses for the raw token string; the web login test compares it
     * with token.getToken().
     */
    private static final String TOKEN_KEY = "com.ralsadex.TokenCachingStrategy.Token";

    /**
     * Ordered callbacks: an Integer for onError, a String for onOAuth, a Token for onSuccess.
     * JUnit builds a new test instance per test, so it starts empty each time.
     */
    private final List<Object> heard = new ArrayList<Object>();

    private final AuthListener listener = new AuthListener() {
        @Override
        public void onError(int errCode) {
            heard.add(errCode);
        }

        @Override
        public void onOAuth(String authUrl) {
            heard.add(authUrl);
        }

        @Override
        public void onSuccess(Token token) {
            heard.add(token);
        }
    };

    /**
     * Fixture user for building tokens; its account name "bob" is what getCurrentUser must return
     * once the account app is signed in.
     */
    private final User user = new User("bob", 0, "bob@example.com", "", true, "", "Bob");

    private Application app;

    private Activity host;

    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        // The sdk keeps its context and init flag in statics; each test has a fresh application.
        setStatic(AccountSession.class, "appContext", null);
        // Clearing the flag lets the next UiAccountHelper constructor run init again, which the
        // manifest test depends on.
        setStatic(AccountSdk.class, "initialized", false);
        AccountSession.setActiveSession(null);
        // Signing the stub out keeps getCurrentUser null until a test signs in on purpose.
        AccountAppStub.signOut();
        app = RuntimeEnvironment.getApplication();
        // A fully set-up host activity, whose shadow records every startActivityForResult the
        // helper makes.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // AccountSdk keeps this in static state, so enabling it in one test would otherwise carry
        // into the next.
        AccountSdk.setEnabled(false);
        // The property points WebActivity at a per-test server; left set, a later WebActivity
        // would load a stopped server's URL.
        System.clearProperty(WebActivity.LOGIN_URL_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void helperInitReadsAppIdAndRedirectUriFromManifest() {
        // Nulling both first proves that the constructor below filled them, not an earlier test.
        AccountSdk.appId = null;
        AccountSdk.redirectUri = null;
        new UiAccountHelper(host, listener);
        assertEquals("hicamera", AccountSdk.appId);
        assertEquals("hicamera://account/redirect", AccountSdk.redirectUri);
    }

    @Test
    public void webLoginGivesTokenToListenerAndCachesIt() throws Exception {
        server = new LoginServer();
        server.addAccount("ann@example.com", "pw1");
        System.setProperty(WebActivity.LOGIN_URL_PROPERTY, server.loginUrl());
        AccountSdk.setEnabled(true);
        UiAccountHelper helper = new UiAccountHelper(host, listener);

        // Starts WebActivity for result on host; the recorded intent and request code are needed
        // later to hand the result back.
        helper.requestAuth(new AuthRequest(SessionAuthorizationType.AUTH), null);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        WebActivity web = open(started);
        // The page URL is the server's login URL followed by an appId query taken from the
        // manifest.
        assertTrue(pageOf(web).getLastLoadedUrl().startsWith(server.loginUrl() + "?appId=hicamera"));
        // The page asks for the calling app's icon; an adaptive or colour icon is not a bitmap.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(Color.RED));
        // The bridge class is not visible here, so the method is found and opened by reflection.
        Method iconPath = bridgeOf(web).getClass().getMethod("get3rdAppIconPath");
        iconPath.setAccessible(true);
        // Even with a ColorDrawable icon, the bridge must return a PNG data URI.
        assertTrue(((String) iconPath.invoke(bridgeOf(web))).startsWith("data:image/png;base64,"));
        // Cancelling through the bridge finishes WebActivity with a result.
        LoginServer.cancel(bridgeOf(web));
        helper.onActivityResult(started.requestCode, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        // Forwarding that result gives exactly one callback, onError(-5).
        assertEquals(Arrays.<Object>asList(-5), heard);

        helper.requestAuth(new AuthRequest(SessionAuthorizationType.AUTH), null);
        started = shadowOf(host).getNextStartedActivityForResult();
        web = open(started);
        // A wrong password gets 401 and WebActivity stays open, so the user can retry on the same
        // page.
        assertEquals(401, LoginServer.submit(pageOf(web).getLastLoadedUrl(), bridgeOf(web), "ann@example.com", "bad"));
        assertFalse(web.isFinishing());
        assertEquals(200, LoginServer.submit(pageOf(web).getLastLoadedUrl(), bridgeOf(web), "ann@example.com", "pw1"));
        helper.onActivityResult(started.requestCode, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        // Index 1, because index 0 still holds the -5 from the cancelled attempt.
        Token token = (Token) heard.get(1);
        assertEquals("ann@example.com", token.getUser().email);
        assertFalse(token.isInvalid());
        // Success also writes the token to TokenCache, under TOKEN_KEY.
        assertEquals(token.getToken(), new TokenCache(app).load().getString(TOKEN_KEY));
    }

    @Test
    public void currentTokenDropsExpiredOnesAndUserComesFromAccountApp() {
        // Expires one minute ahead, so it still counts as valid.
        Token valid = Token.create("tok-3", user, new Date(System.currentTimeMillis() + 60000), null, null);
        new TokenCache(app).save(valid.toBundle());
        assertEquals("tok-3", UiAccountHelper.getCurrentToken(app).getToken());
        // Expired 1000 ms ago; getCurrentToken then returns an invalid Token rather than null, and
        // drops the cached entry, so load() is null.
        new TokenCache(app).save(Token.create("old", user, new Date(System.currentTimeMillis() - 1000), null, null).toBundle());
        assertTrue(UiAccountHelper.getCurrentToken(app).isInvalid());
        assertNull(new TokenCache(app).load());

        // With no provider registered and nobody signed in, there is no user.
        assertNull(UiAccountHelper.getCurrentUser(app));
        Robolectric.buildContentProvider(AccountAppStub.class).create("com.ralsadex.account.provider.PlatformProvider");
        // The provider must be registered under this authority before the sign-in can be read back
        // as the user "bob".
        AccountAppStub.signIn(valid.toBundle());
        assertEquals("bob", UiAccountHelper.getCurrentUser(app).accountName);
    }

    @Test
    public void logoutClearsCacheAndClosesSessions() {
        UiAccountHelper helper = new UiAccountHelper(host, listener);
        // Closing while an auth request is pending reports -5, the same code as a cancel, and
        // clears the active session.
        helper.requestAuth(new AuthRequest(SessionAuthorizationType.AUTH), null);
        helper.closeSession();
        assertEquals(Arrays.<Object>asList(-5), heard);
        assertNull(AccountSession.getActiveSession());

        // A null expiry counts as not expired: the token stays valid below.
        new TokenCache(app).save(Token.create("tok-4", user, null, null, null).toBundle());
        helper.restoreSession(null);
        assertFalse(UiAccountHelper.getCurrentToken(app).isInvalid());
        // cleanCache removes the cached token and the active session together; getCurrentToken
        // still returns an object, but an invalid one.
        UiAccountHelper.cleanCache();
        assertNull(new TokenCache(app).load());
        assertNull(AccountSession.getActiveSession());
        assertTrue(UiAccountHelper.getCurrentToken(app).isInvalid());

        // Even with an empty cache, restoreSession leaves an active session, and release must
        // close it.
        helper.restoreSession(null);
        AccountSession session = AccountSession.getActiveSession();
        helper.release();
        assertTrue(session.isClosed());
    }

    @Test
    public void pendingLoginSurvivesActivityRecreation() {
        UiAccountHelper helper = new UiAccountHelper(host, listener);
        helper.requestAuth(new AuthRequest(SessionAuthorizationType.AUTH), null);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Bundle saved = new Bundle();
        // The saved bundle carries the pending request, so a helper built later can finish it.
        helper.saveSession(saved);

        // the process is gone; the recreated activity restores the session and gets the result
        AccountSession.setActiveSession(null);
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        // A new helper on a different activity, restored from the bundle, accepts the original
        // request code.
        UiAccountHelper again = new UiAccountHelper(recreated, listener);
        again.restoreSession(saved);
        Token token = Token.create("tok-5", user, null, null, null);
        // RESULT_OK with token extras ends in onSuccess and an opened active session.
        again.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtras(token.toBundle()));
        assertEquals("tok-5", ((Token) heard.get(0)).getToken());
        assertTrue(AccountSession.getActiveSession().isOpened());
    }

    @Test
    public void accountAppCallsStartItsScreensAndResultsReachListeners() {
        UiAccountHelper helper = new UiAccountHelper(host, listener);
        final List<String> results = new ArrayList<String>();
        // qqLogin returns true when it starts the account app's screen; results go to this
        // WebAuthListener, not to the shared listener.
        assertTrue(helper.qqLogin(host, new WebAuthListener() {
            @Override
            public void onError(int errorCode, String errMessage, String errUrl) {
                results.add("error " + errorCode + " " + errMessage);
            }

            @Override
            public void onOAuthUrl(String authUrl) {
                results.add(authUrl);
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        }));
        ShadowActivity.IntentForResult qq = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("com.ralsadex.sso.accountservice.QQ_LOGIN", qq.intent.getAction());
        assertEquals("hicamera", qq.intent.getStringExtra("APP_ID"));
        // One request code, three results: RESULT_OK with a "json" extra calls onOAuthUrl with
        // that string; code 3 calls onError with the errorCode and errorMessage extras;
        // RESULT_CANCELED calls onCancel.
        helper.onActivityResult(qq.requestCode, Activity.RESULT_OK, new Intent().putExtra("json", "{}"));
        helper.onActivityResult(qq.requestCode, 3, new Intent().putExtra("errorCode", 7).putExtra("errorMessage", "no"));
        helper.onActivityResult(qq.requestCode, Activity.RESULT_CANCELED, null);

        // The user id travels as the frp_userId extra. RESULT_OK triggers only onLoginStart, so
        // "frp end" never shows up in results.
        assertTrue(helper.frpValidate(host, "u1", new LoginStateListener() {
            @Override
            public void onLoginStart() {
                results.add("frp ok");
            }

            @Override
            public void onLoginEnd() {
                results.add("frp end");
            }
        }));
        ShadowActivity.IntentForResult frp = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("u1", frp.intent.getStringExtra("frp_userId"));
        helper.onActivityResult(frp.requestCode, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("{}", "error 7 no", "cancel", "frp ok"), results);

        // openUserInfo fails before any platform login. openSettings succeeds and marks its intent
        // with FOR_SETTING true.
        assertFalse(helper.openUserInfo(host));
        assertTrue(helper.openSettings(host));
        assertTrue(shadowOf(host).getNextStartedActivity().getBooleanExtra("FOR_SETTING", false));

        // silent login through the account app's platform service
        Robolectric.buildContentProvider(AccountAppStub.class).create("com.ralsadex.account.provider.PlatformProvider");
        AccountAppStub.signIn(Token.create("tok-6", user, null, null, null).toBundle());
        // Binding to PlatformService returns the stub's binder, so the no-UI login can reach the
        // signed-in account.
        shadowOf(app).setComponentNameAndServiceForBindService(
            new ComponentName("com.ralsadex.sso.accountservice", "PlatformService"), AccountAppStub.platformService());
        helper.requestSsoAuth(SessionAuthorizationType.NO_UI_AUTH, null, null);
        // Idling the main looper delivers the service connection and then the token to the shared
        // listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tok-6", ((Token) heard.get(0)).getToken());
        // After the silent login, openUserInfo succeeds and starts the USER_INFO action.
        assertTrue(helper.openUserInfo(host));
        assertEquals("com.ralsadex.sso.accountservice.USER_INFO", shadowOf(host).getNextStartedActivity().getAction());
        helper.release();
        // release unbinds the one connection that the silent login made.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    /**
     * Checks that the intent targets WebActivity, builds the activity from that intent, and idles
     * the main looper so the first page load has happened before anything reads it.
     */
    private static WebActivity open(ShadowActivity.IntentForResult started) {
        assertEquals(WebActivity.class.getName(), started.intent.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return web;
    }

    private static ShadowWebView pageOf(WebActivity web) {
        ViewGroup content = web.findViewById(android.R.id.content);
        // Assumes that WebActivity's WebView is the first child of the content view.
        return shadowOf((WebView) content.getChildAt(0));
    }

    private static Object bridgeOf(WebActivity web) {
        return pageOf(web).getJavascriptInterface(WebActivity.JS_INTERFACE_NAME);
    }

    /**
     * Writes a private static field; the null target in set works only because the field is
     * static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
