/*
 * Runs NativeRequest.loadAd twice for the slot "home" and collects whatever HkAdListener receives
 * in results. First the active network is removed, and the load must fail synchronously with
 * NETWORK_NOT_ENABLE while still storing the app code. Then the network is restored and the ad
 * server URL is pointed at a local AdServer through a system property. The test polls until ads
 * arrive, and checks that a second request for the slot throws while one is loading but not after
 * it has finished.
 */
package com.zalvilor.ownadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ralsadex.framework.log.LogUtils;
import com.zalvilor.stub.ads.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeRequestTest {
    /**
     * Holds ad lists and errors alike, in the order the listener receives them.
     */
    private final List<Object> results = new ArrayList<>();
    private final HkAdListener listener = new HkAdListener() {
        @Override
        public void loaded(List<HkOwnNativeAd> ads) {
            results.add(ads);
        }

        @Override
        public void failed(AdLodeError error) {
            results.add(error);
        }
    };

    @Test
    public void failsWithoutNetworkElsePostsAndHandsOverTheServersAds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored after the offline case.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The test later expects the app code app9 in preferences, three ads, and titles that name
        // slot 12.
        NativeRequest.creatNativeRequest(app, "home").loadAd(new AdvertInfo("app9", "12", 3), listener);
        assertEquals(AdLodeError.NETWORK_NOT_ENABLE, results.get(0));
        // The app code reaches the adSdk preferences even though this load failed.
        assertEquals("app9", app.getSharedPreferences("adSdk", 0).getString("APP_CODE", null));

        shadowOf(cm).setActiveNetworkInfo(connected);
        LogUtils.setDebug(true);
        AdServer server = AdServer.start();
        // The property is cleared in finally, together with the debug flag and the server, so
        // later tests see none of them.
        System.setProperty("ownads.server.url", server.ownAdUrl());
        results.clear();
        try {
            NativeRequest.creatNativeRequest(app, "home").loadAd(new AdvertInfo("app9", "12", 3), listener);
            try {
                // While the first load is still running, creating a request for the same slot must
                // throw HkAdRefCreatStateException.
                NativeRequest.creatNativeRequest(app, "home");
                fail("slot still loading");
            } catch (HkAdRefCreatStateException expected) {
            }
            // Each pass idles the main looper and sleeps 20 ms, for at most 250 passes, until the
            // listener has answered.
            for (int i = 0; i < 250 && results.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            System.clearProperty("ownads.server.url");
            LogUtils.setDebug(false);
            server.stop();
        }
        // With the network up, the first answer must be the ad list, not an error.
        List<HkOwnNativeAd> ads = (List<HkOwnNativeAd>) results.get(0);
        assertEquals(3, ads.size());
        assertEquals("Ad 1 of slot 12", ads.get(0).getAdTitle());
        // The device fields of the request JSON reached the server.
        assertEquals("Own ad 1 for " + app.getPackageName(), ads.get(0).getAdDescription());
        assertTrue(ads.get(0).getAdIcons().startsWith(server.url("/img")));
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // The |= keeps the flag true once any Analytics log entry names the request event
            // together with spaceCode=12.
            reported |= item.msg.contains("own_ad_space_request") && item.msg.contains("spaceCode=12");
        }
        assertTrue(reported);
        // With the load finished, the same slot can be requested again; an exception here would
        // fail the test.
        NativeRequest.creatNativeRequest(app, "home");
    }
}
