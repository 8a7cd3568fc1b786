/*
 * Drives the web home end to end under Robolectric, with a temporary folder served by a local
 * content server and a stub login server. The test opens WebActivity by deep link and takes
 * window.HawkNative from the shadow WebView. It calls that object as the page script would,
 * checking each answer in the last evaluated JavaScript, started intents, toast or material
 * database. It ends by pressing back and destroying the activity, then checks that the WinkEvent
 * listener count is back where it started.
 */
package com.zalvilor.android.hicamera.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralsadex.account.sdk.AccountSession;
import com.ralsadex.account.sdk.TokenCache;
import com.ralsadex.account.sdkapi.AccountSdk;
import com.ralsadex.account.sdkapi.Token;
import com.ralsadex.account.sdkapi.UiAccountHelper;
import com.ralsadex.account.sdkapi.User;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.stub.account.LoginServer;
import com.zalvilor.android.download.support.WinkEvent;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.WebCameraActivity;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.web.webview.HawkWebView;
import com.zalvilor.android.tool.ToolSelectActivity;
import com.zalvilor.stub.content.ContentServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ShadowWebView page;
    private HawkWebView.JsEntry bridge;

    /** What the page's script does: window.HawkNative.invoke(module, func, params, id). */
    private void call(String module, String func, String params, int id) {
        bridge.invoke(module, func, params, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homePageCallsReachTheBridges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        resetAccountSdk();
        new File(folder.getRoot(), "web").mkdirs();
        Files.write(new File(folder.getRoot(), "web/home.html").toPath(),
                "<script>HawkNative.invoke('login','doLogin','{}',1)</script>".getBytes(StandardCharsets.UTF_8));
        // A 40000-byte file served as the archive for material 9001; the test checks only that a
        // row is recorded, not the archive's content.
        byte[] zip = new byte[40000];
        Files.write(new File(folder.getRoot(), "9001.zip").toPath(), zip);
        ContentServer server = new ContentServer(folder.getRoot());
        // start returns the server's base URL, to which the page and archive paths are appended.
        String base = server.start();
        LoginServer login = new LoginServer();
        try {
            // Opened by a deep link: the home page; leaving it goes back to the camera.
            int winkListeners = winkListeners();
            ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class,
                    new Intent(app, WebActivity.class).putExtra("c_page", "4001").putExtra("url", base + "web/home.html?activityId=77")).setup();
            WebActivity web = controller.get();
            WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.fl_web)).getChildAt(0);
            page = shadowOf(view);
            assertEquals(base + "web/home.html?activityId=77", page.getLastLoadedUrl());
            // Reads the loaded URL back through the server, showing that the served page contains
            // the bridge call.
            try (Scanner in = new Scanner(new URL(page.getLastLoadedUrl()).openStream(), "UTF-8")) {
                assertTrue(in.useDelimiter("\\A").next().contains("HawkNative.invoke("));
            }
            bridge = (HawkWebView.JsEntry) page.getJavascriptInterface(HawkWebView.JS_NAME);

            // doLogin: a valid token goes straight back to the page.
            User user = new User("bob", 0, "bob@example.com", "", true, "", "Bob");
            // The token is saved with an expiry one minute ahead, so it is still valid when
            // doLogin reads it.
            new TokenCache(app).save(Token.create("tok-1", user, new Date(System.currentTimeMillis() + 60000), null, null).toBundle());
            call("login", "doLogin", "{}", 1);
            // The result is passed through JSONObject.quote, so its inner quotes arrive escaped,
            // hence the backslashes in the expected prefix.
            assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().startsWith("HawkBridge.callback(1,\"{\\\"token\\\":\\\"tok-1\\\""));

            // Without one the account sdk's login runs; its result comes back through WebActivity.
            UiAccountHelper.cleanCache();
            // With the cached token cleared, the sign-in path must run; the stub gets an account,
            // and the next line points the SSO activity's login URL at it.
            login.addAccount("ann@example.com", "pw1");
            System.setProperty(com.ralsadex.account.sdk.activity.WebActivity.LOGIN_URL_PROPERTY, login.loginUrl());
            call("login", "doLogin", "{}", 2);
            // Robolectric records an activity started for a result instead of launching it, so the
            // test builds the SSO activity from the same intent.
            ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
            com.ralsadex.account.sdk.activity.WebActivity sso = Robolectric.buildActivity(
                    com.ralsadex.account.sdk.activity.WebActivity.class, started.intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowWebView ssoPage = shadowOf((WebView) ((ViewGroup) sso.findViewById(android.R.id.content)).getChildAt(0));
            // Signs in through the SSO page's JavaScript interface and expects status 200 from the
            // stub.
            assertEquals(200, LoginServer.submit(ssoPage.getLastLoadedUrl(),
                    ssoPage.getJavascriptInterface(com.ralsadex.account.sdk.activity.WebActivity.JS_INTERFACE_NAME), "ann@example.com", "pw1"));
            // Hands the SSO activity's result code and intent back to WebActivity, which should
            // answer callback 2 with a new token.
            shadowOf(web).receiveResult(started.intent, shadowOf(sso).getResultCode(), shadowOf(sso).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().startsWith("HawkBridge.callback(2,\"{\\\"token\\\":\\\""));

            // downMaterial: progress events, then a row for the material.
            call("download", "downMaterial", "{\"typeid\":3,\"materialid\":9001,\"materialurl\":\"" + base + "files/9001.zip\"}", 3);
            Material material = new Material();
            material.typeId = 3;
            material.id = 9001;
            // The download runs off the main thread, so this polls for up to 60 seconds, sleeping
            // 10 ms and idling the looper each turn so posted events reach the page.
            for (long end = System.currentTimeMillis() + 60000; MaterialDao.queryStatus(app, material) == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(MaterialDao.queryMaterial(app, material));
            // HawkBridge.onEvent is the form fireEvent writes, so the last evaluated script is a
            // progress event rather than a callback.
            assertTrue(page.getLastEvaluatedJavascript().startsWith("HawkBridge.onEvent(\"downloading\",{\"progress\":"));

            call("tool", "doToast", "{\"content\":\"Hello\"}", 4);
            assertEquals("Hello", ShadowToast.getTextOfLatestToast());
            call("tool", "doMateria", "{}", 5);
            Intent tool = shadowOf(web).getNextStartedActivity();
            assertEquals(ToolSelectActivity.class.getName(), tool.getComponent().getClassName());
            // The expected 77 is the activityId query parameter of the page URL the activity was
            // opened with.
            assertEquals("77", tool.getStringExtra("activityId"));
            call("tool", "applyMateria", "{\"typeid\":3,\"materialid\":9001}", 6);
            Intent camera = shadowOf(web).getNextStartedActivity();
            assertEquals(WebCameraActivity.class.getName(), camera.getComponent().getClassName());
            assertEquals(9001, ((Material) camera.getParcelableExtra("material")).id);

            web.findViewById(R.id.iv_back).performClick();
            assertEquals("com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity", shadowOf(web).getNextStartedActivity().getComponent().getClassName());
            assertTrue(web.isFinishing());
            // The closed page's download bridge no longer hears download events.
            controller.destroy();
            assertEquals(winkListeners, winkListeners());
        } finally {
            // The login URL is a JVM-wide property, so it is cleared even when an assertion fails,
            // keeping it out of other tests.
            System.clearProperty(com.ralsadex.account.sdk.activity.WebActivity.LOGIN_URL_PROPERTY);
            login.stop();
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static int winkListeners() throws Exception {
        // NotificationCenter keeps listeners in a private map keyed by event class, read here by
        // reflection; a missing list counts as 0.
        Field field = NotificationCenter.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> list = ((Map<Class<?>, List<?>>) field.get(NotificationCenter.getInstance())).get(WinkEvent.class);
        return list == null ? 0 : list.size();
    }

    /** The account sdk keeps its context in statics: bind it to this test's application. */
    private static void resetAccountSdk() throws Exception {
        // Each row is class, static field name and value; the target is null because the fields
        // are static, which clears the saved context and marks the sdk uninitialized.
        for (Object[] f : new Object[][]{{AccountSession.class, "appContext", null}, {AccountSdk.class, "initialized", false}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
        AccountSession.setActiveSession(null);
    }
}
