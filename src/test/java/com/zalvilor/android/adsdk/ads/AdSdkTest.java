/*
 * Tests the ad SDK's mediation under Robolectric: native ads from the factory, waterfall and
 * paired loads, interstitial and banner views, the preloading pool, and RequestFuture over a real
 * local HTTP server. Every ad unit comes from CONFIG, which is set into AdConfig.configJson before
 * each test and maps a unit id to the platforms tried for it. settle drains the task executor, the
 * native ad handler's looper and the main looper, in that order, so that loads and their callbacks
 * have finished before assertions. Recorder logs each callback as text, so a test compares a whole
 * sequence as one string.
 */
package com.zalvilor.android.adsdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.zalvilor.android.adsdk.ads.config.AdConfig;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.common.thread.TaskExecutor;
import com.zalvilor.android.adsdk.ads.mediator.pool.AdRequestManager;
import com.zalvilor.android.adsdk.ads.net.NetError;
import com.zalvilor.android.adsdk.ads.net.Request;
import com.zalvilor.android.adsdk.ads.net.toolbox.RequestFuture;
import com.zalvilor.android.adsdk.ads.net.toolbox.StringRequest;
import com.duapps.ad.DuNativeAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    /**
     * "pair" is a JSON string holding escaped JSON with requestMode 2, which must also be parsed.
     * The first platform of "fall", "inter" and "banner" is the one the tests expect to fail, so a
     * later platform serves the ad.
     */
    private static final String CONFIG = "{"
            + "\"fb\": {\"platforms\": [{\"platform\": \"FACEBOOK\", \"placementid\": \"p1\"}]},"
            + "\"fall\": {\"platforms\": [{\"platform\": \"ADMOB\"}, {\"platform\": \"BAIDU\", \"placementid\": \"7\"}]},"
            + "\"pair\": \"{\\\"requestMode\\\": 2, \\\"platforms\\\": [{\\\"platform\\\": \\\"BAIDU\\\", \\\"placementid\\\": \\\"0\\\"},"
            + " {\\\"platform\\\": \\\"FACEBOOK\\\", \\\"placementid\\\": \\\"p2\\\"}]}\","
            + "\"pool1\": {\"platforms\": [{\"platform\": \"FACEBOOK\", \"placementid\": \"p3\"}]},"
            + "\"pool2\": {\"platforms\": [{\"platform\": \"BAIDU\", \"placementid\": \"8\"}]},"
            + "\"inter\": {\"platforms\": [{\"platform\": \"ADMOB\"}, {\"platform\": \"ADMOB\", \"ad_unit\": \"i1\"}]},"
            + "\"banner\": {\"platforms\": [{\"platform\": \"BAIDU\", \"placementId\": \"x\"}, {\"platform\": \"ADMOB\", \"ad_unit\": \"b1\"}]}"
            + "}";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AdConfig.configJson = CONFIG;
    }

    /** Runs the pool's commands, the realtime ad thread's loads and the SDK callbacks. */
    public static void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // A marker task; once it has run, work queued on the executor before it has been reached.
        // The 5 s await keeps the test from hanging.
        TaskExecutor.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The native ad's private static handler has its own looper, which is idled before the
        // main one.
        Field field = HKNativeAd.class.getDeclaredField("sHandler");
        field.setAccessible(true);
        shadowOf(((Handler) field.get(null)).getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records native, banner and interstitial events. */
    static class Recorder extends HkAdListener implements HkNativeAdListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onNativeAdLoaded(Object adObject) {
            events.add("loaded");
        }

        @Override
        public void onNativeAdFailed(int errorCode) {
            events.add("failed " + errorCode);
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdFailedLoad(int errorCode) {
            events.add("failed " + errorCode);
        }

        @Override
        public void onAdShowed() {
            events.add("showed");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }
    }

    @Test
    public void factoryAdTellsListenerLoadedAtOnceOrFailed() throws Exception {
        HKNativeAd ad = HkNativeAdFactory.getAdPoolInstance(context, "fb");
        Recorder first = new Recorder();
        ad.setNativeAdListener(first);
        // A listener set before loading hears "loaded" once settle has run.
        settle();
        assertEquals("[loaded]", first.events.toString());
        assertTrue(ad.getAd() instanceof NativeAd);
        Recorder late = new Recorder();
        ad.setNativeAdListener(late);
        assertEquals("[]", late.events.toString());
        // A listener added to an ad that is already loaded is told through a main-looper post, not
        // during the call, so it stays empty until idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded]", late.events.toString());

        HKNativeAd none = HkNativeAdFactory.getAdPoolInstance(context, "unknown");
        Recorder failed = new Recorder();
        none.setNativeAdListener(failed);
        settle();
        // A unit id missing from CONFIG fails with code 1 and leaves the ad unloaded.
        assertEquals("[failed 1]", failed.events.toString());
        assertFalse(none.isLoaded());
    }

    @Test
    public void nativeAdLoadsThroughWaterfallAndPairingAndRegistersClicks() throws Exception {
        HKNativeAd ad = HKNativeAd.newInstance(context, "fall");
        Recorder events = new Recorder();
        ad.setNativeAdListener(events);
        assertFalse(ad.isLoaded());
        ad.loadAd();
        settle();
        // Two rounds: the first platform fails and only the second round loads BAIDU placement 7,
        // whose title carries that id.
        settle();
        assertTrue(ad.isLoaded());
        DuNativeAd du = (DuNativeAd) ad.getAd();
        assertEquals("DU ad 7", du.getTitle());
        View view = new View(context);
        ad.registerViewForInteraction(view);
        // A click on the registered view reaches onAdClick; after unregisterView, clicks add
        // nothing.
        view.performClick();
        assertEquals("[loaded, click]", events.events.toString());
        ad.unregisterView();
        view.performClick();
        assertEquals(2, events.events.size());
        ad.destory();
        // destory releases the platform ad, so getAd returns null.
        assertNull(ad.getAd());

        HKNativeAd paired = HKNativeAd.newInstance(context, "pair");
        Recorder pairEvents = new Recorder();
        paired.setNativeAdListener(pairEvents);
        paired.loadAd(new HawkAdRequest());
        settle();
        // The paired request reports a single loaded callback and ends with the FACEBOOK ad.
        assertEquals("[loaded]", pairEvents.events.toString());
        assertTrue(paired.getAd() instanceof NativeAd);
    }

    @Test
    public void interstitialLoadsAfterAFailedPlatformAndShows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        List<String> events = recorder.events;
        HkInterstitialAd ad = new HkInterstitialAd(activity);
        ad.setAdUnitId("inter");
        ad.setAdListner(recorder);
        ad.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isLoaded());
        ad.show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the shown dialog gives clicked and then closed, after which the
        // ad counts as unloaded again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.isLoaded());
        assertEquals("[loaded, showed, clicked, closed]", events.toString());
        ad.destroy();

        ad.setAdUnitId("unknown");
        ad.loadAd();
        // An unknown unit fails during loadAd itself, with no looper idling needed.
        assertEquals("failed 1", events.get(events.size() - 1));
    }

    @Test
    public void poolPowersPausesRecoversAndAppends() throws Exception {
        HkAdPool pool = new HkAdPool(context);
        // power with no ids is refused with IllegalArgumentException.
        try {
            pool.power(new HawkAdRequest());
            throw new AssertionError("empty ids accepted");
        } catch (IllegalArgumentException expected) {
        }
        AdRequestManager manager = AdRequestManager.getInstance(context);
        pool.power(new HawkAdRequest(), "pool1");
        settle();
        // After pause, a polled ad is not replaced: the second poll below finds the pool empty.
        pool.pause("pool1");
        settle();
        HKNativeAd pooled = manager.poll("pool1");
        assertTrue(pooled.isLoaded());
        Recorder events = new Recorder();
        pooled.setNativeAdListener(events);
        // The pooled ad, already loaded, tells its new listener through a main-looper post.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded]", events.events.toString());
        settle();
        assertNull(manager.poll("pool1"));
        // recover restarts filling, so a settle later the pool has an ad again.
        pool.recover("pool1");
        settle();
        assertNotNull(manager.poll("pool1"));
        // append adds a new id to the running pool and fills it from that unit's BAIDU platform.
        pool.append("pool2");
        settle();
        assertTrue(manager.poll("pool2").getAd() instanceof DuNativeAd);
    }

    @Test
    public void bannerShowsTheFirstPlatformThatLoads() {
        HkBaseAdView view = new HkBaseAdView(context);
        Recorder recorder = new Recorder();
        List<String> events = recorder.events;
        view.setAdListner(recorder);
        view.setAdUnitId("banner");
        view.setAdSize(new HkAdSize(320, 50));
        view.loadAd(new HkAdRequest());
        shadowOf(Looper.getMainLooper()).idle();
        // Only one loaded callback, although the banner unit lists two platforms.
        assertEquals("[loaded]", events.toString());
        // The loaded AdMob view becomes the first child and shows its ad unit, b1, in its text.
        AdView banner = (AdView) view.getChildAt(0);
        assertEquals("AdMob ad b1", ((TextView) banner).getText().toString());
        // destory removes the platform view from the container.
        view.destory();
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void requestFutureBlocksForTheStringBodyOrTheError() throws Exception {
        // Port 0 picks a free port. /ok answers 200, and every other path 404, both with a UTF-8
        // body that has a non-ASCII letter so that charset decoding is checked.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "h\u00e9llo".getBytes("UTF-8");
            boolean ok = exchange.getRequestURI().getPath().equals("/ok");
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(ok ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            RequestFuture<String> future = RequestFuture.create();
            // The request is never handed to anything else, so building it is what starts it; the
            // future is both its listener and its error listener.
            new StringRequest(Request.Method.GET, base + "/ok", future, future);
            assertEquals("h\u00e9llo", future.get(5, TimeUnit.SECONDS));
            assertTrue(future.isDone());

            RequestFuture<String> missing = RequestFuture.create();
            new StringRequest(Request.Method.GET, base + "/missing", missing, missing);
            try {
                missing.get(5, TimeUnit.SECONDS);
                throw new AssertionError("no error");
            } catch (ExecutionException e) {
                // A 404 surfaces as an ExecutionException whose cause is a NetError carrying the
                // status code.
                assertEquals(404, ((NetError) e.getCause()).statusCode);
            }
        } finally {
            server.stop(0);
        }
    }
}
