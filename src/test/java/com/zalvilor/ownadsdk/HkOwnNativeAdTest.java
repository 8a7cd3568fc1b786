/*
 * Checks HkOwnNativeAd from the outside. One test binds an ad with text and two image URLs from a
 * local AdServer into a NativeAdView, then checks the listener events, the text and that both
 * images arrive. The other test points downLoadImage at an HTTP server that always answers 503 and
 * counts the requests. Image loading finishes off the test thread, so both tests poll in bounded
 * loops of up to 250 passes of 20 ms, about 5 seconds, before they assert.
 */
package com.zalvilor.ownadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.ownadsdk.nativeview.NativeAdView;
import com.zalvilor.ownadsdk.nativeview.NativeAdViewListenter;
import com.zalvilor.stub.ads.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HkOwnNativeAdTest {

    @Test
    public void bindsAdByIdAndReportsImpressionAndClick() throws Exception {
        AdServer server = AdServer.start();
        try {
            HkOwnNativeAd ad = new HkOwnNativeAd().setAdTitle("Title").setAdDescription("Body")
                    .setAdIcons(server.url("/img?w=40&h=40&c=6A1B9A"))
                    .setAdImages(server.url("/img?w=320&h=160&c=00838F")).setCallToAction("Open");
            final List<String> events = new ArrayList<>();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The view is built from native_ad_layout. The id setters below tell it which child
            // shows each field, and all of them are set before the view is attached.
            NativeAdView view = ad.getAdView(activity, R.layout.native_ad_layout);
            view.setTitleID(R.id.or_title).setDescriptionViewID(R.id.or_content);
            view.setIconViewID(R.id.or_icon).setImageViewID(R.id.or_img);
            view.setActionID(R.id.or_btn);
            view.setViewListenter(new NativeAdViewListenter() {
                @Override
                public void onImpression() {
                    events.add("impression");
                }

                @Override
                public void onClick() {
                    events.add("click");
                }
            });
            // Nothing fires before attachment; the impression only comes once the view is placed
            // in the activity.
            assertEquals("[]", events.toString());
            activity.setContentView(view);
            assertEquals("[impression]", events.toString());
            // A click on the action view is reported after the impression, in that order.
            view.findViewById(R.id.or_btn).performClick();
            assertEquals("[impression, click]", events.toString());
            assertEquals("Title", ((TextView) view.findViewById(R.id.or_title)).getText().toString());
            assertEquals("Body", ((TextView) view.findViewById(R.id.or_content)).getText().toString());
            assertEquals("Open", ((TextView) view.findViewById(R.id.or_btn)).getText().toString());
            ImageView icon = (ImageView) view.findViewById(R.id.or_icon);
            ImageView image = (ImageView) view.findViewById(R.id.or_img);
            // Each pass idles the main looper, so posted work that sets the drawables can run,
            // then sleeps 20 ms. The loop ends as soon as both images are set.
            for (int i = 0; i < 250 && (icon.getDrawable() == null || image.getDrawable() == null); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull(icon.getDrawable());
            assertNotNull(image.getDrawable());
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it running.
            server.stop();
        }
    }

    @Test
    public void serverErrorIsRetriedThreeTimesPerUrl() throws Exception {
        final AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system choose a free port on the loopback address; the real port is read
        // back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                hits.incrementAndGet();
                // Every request gets 503 with length -1, meaning no body, so each download attempt
                // fails.
                ex.sendResponseHeaders(503, -1);
                ex.close();
            }
        });
        server.start();
        try {
            ImageView view = new ImageView(Robolectric.buildActivity(Activity.class).get());
            new HkOwnNativeAd().downLoadImage(view, "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png");
            // Waits until four requests have arrived or about 5 seconds have passed.
            for (int i = 0; i < 250 && hits.get() < 4; i++) {
                Thread.sleep(20);
            }
            // The extra 300 ms lets any further request land, so the count proves exactly one
            // first attempt plus three retries and no more.
            Thread.sleep(300);
            assertEquals(4, hits.get());
        } finally {
            server.stop(0);
        }
    }
}
