/*
 * Robolectric tests of AdLoader2 against a local AdServer. The feed url reaches the loader through
 * the ads.plaque.url system property, which each request sets and tearDown clears, and events
 * records listener calls in order as strings. The tests cover skipping installed offers, the click
 * record in preferences, and the failure code for each kind of error.
 */
package ads.com.adsdk.admanagers.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.com.adsdk.admanagers.callback.AdListener2;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.zalvilor.stub.ads.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdLoader2Test {
    private AdServer server;
    /**
     * Copy-on-write because callbacks may come from another thread while the test thread reads the
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final AdListener2 listener = new AdListener2() {
        @Override
        public void adFail(int code) {
            events.add("fail" + code);
        }

        @Override
        public void adClick() {
            events.add("click");
        }

        @Override
        public void adOnLoad() {
            events.add("load");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
    }

    @After
    public void tearDown() {
        // Cleared so the url does not leak into later tests in the same JVM.
        System.clearProperty("ads.plaque.url");
        server.stop();
    }

    /**
     * Clears old events, starts one load for slot7 and waits up to about 5 seconds (250 rounds of
     * 20 ms) for the first event, idling the main looper each round.
     */
    private AdLoader2 request(String url) throws InterruptedException {
        System.setProperty("ads.plaque.url", url);
        events.clear();
        AdLoader2 loader = new AdLoader2(RuntimeEnvironment.getApplication());
        loader.setAdId("slot7");
        loader.requestAd(listener);
        for (int i = 0; i < 250 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return loader;
    }

    @Test
    public void loadsFeedDropsInstalledAppAndRecordsClick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.offer.slot7.1";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // Offer 1 is installed, so the loader has to fall through to offer 2.
        shadowOf(app.getPackageManager()).installPackage(installed);
        AdLoader2 loader = request(server.plaqueUrl());
        assertEquals("[load]", events.toString());
        assertEquals("Offer 2 of slot7", loader.getTitle());
        assertTrue(loader.getIconUrl().startsWith(server.url("/img")));

        View view = new View(app);
        // attachView makes the view's click count as an ad click.
        loader.attachView(view);
        view.performClick();
        assertEquals("[load, click]", events.toString());
        SharedPreferences prefs = app.getSharedPreferences("admin", 0);
        // A click stores true under the package name and the tracking id under the package name
        // plus "ad".
        assertTrue(prefs.getBoolean("com.example.offer.slot7.2", false));
        assertEquals("slot7-2", prefs.getString("com.example.offer.slot7.2ad", null));

        // Both offers of the feed are installed now: nothing is left to show.
        PackageInfo second = new PackageInfo();
        second.packageName = "com.example.offer.slot7.2";
        second.applicationInfo = new ApplicationInfo();
        second.applicationInfo.packageName = second.packageName;
        shadowOf(app.getPackageManager()).installPackage(second);
        // No offer left gives fail1, the same code as an HTTP failure.
        request(server.plaqueUrl());
        assertEquals("[fail1]", events.toString());
    }

    @Test
    public void httpAndJsonFailuresReportTheirCodes() throws Exception {
        request(server.url("/missing"));
        assertEquals("[fail1]", events.toString());
        // A 200 answer that is not JSON (an image of the stand-in).
        request(server.url("/img?w=1&h=1&c=000000&x="));
        // Parse failures report code 2.
        assertEquals("[fail2]", events.toString());
        // Nothing listens on port 1 of this machine: the connection is refused.
        request("http://127.0.0.1:1/");
        // A refused connection reports fail1 like an HTTP error.
        assertEquals("[fail1]", events.toString());
    }
}
