/*
 * Tests the app's native ad glue on top of the ad sdks. It covers AdManager.init, the two binders
 * that turn an HKNativeAd into a card view according to the kind of ad it wraps, and
 * GalleryNativeAdManager, which places ads among album photos. holding wraps an ad, text reads a
 * card's label back, and AdSdkTest.settle runs after every step that loads ads so that pool and
 * listener state is final before the asserts. The gallery test is one sequence in which each step
 * relies on the list and ready queue left by the step before.
 */
package com.zalvilor.android.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ads.com.adsdk.admanagers.loader.AdLoader2;
import com.duapps.ad.DuNativeAd;
import com.flurry.android.ads.FlurryAdNative;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zalvilor.android.adsdk.ads.AdSdkTest;
import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.adsdk.ads.config.AdConfig;
import com.zalvilor.android.adsdk.ads.nativ.HawkNativeAd;
import com.zalvilor.android.adsdk.ads.mediator.pool.AdRequestManager;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.gallery.album.AlbumPicAdapter;
import com.zalvilor.ownadsdk.HkOwnNativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** An HKNativeAd holding the given network ad. */
    static HKNativeAd holding(final Object ad) {
        return new HKNativeAd() {
            @Override
            public Object getAd() {
                return ad;
            }
        };
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the card
     * lacks it, so a wrong layout fails at once.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void initSetsConfigAndPrimesThePoolOfEachUnit() throws Exception {
        AdManager.init(context);
        // init stores the app's ad_config string unchanged as the sdk's configJson.
        assertEquals(context.getString(R.string.ad_config), AdConfig.configJson);
        // Lets the loads that init started finish before the pools are polled.
        AdSdkTest.settle();
        AdRequestManager pool = AdRequestManager.getInstance(context);
        assertTrue(pool.poll(context.getString(R.string.native_ad_unitid_gallery)).isLoaded());
        assertTrue(pool.poll(context.getString(R.string.native_ad_unitid_gallery_delete)).isLoaded());
        // The camera-result unit is expected to hold a DuNativeAd, whose title the view binder
        // puts into native_ad_title.
        HKNativeAd result = pool.poll(context.getString(R.string.native_ad_unitid_camera_result));
        View card = NativeAdViewBinder.createView(context, result);
        assertEquals(((DuNativeAd) result.getAd()).getTitle(), text(card, R.id.native_ad_title));
    }

    @Test
    public void viewBinderBuildsABannerCardForEachType() {
        assertNull(NativeAdViewBinder.createView(context, holding(null)));
        View install = NativeAdViewBinder.createView(context, holding(new NativeAppInstallAd("App", "Body", "Install", null)));
        assertTrue(install instanceof NativeAppInstallAdView);
        assertEquals("App", text(install, R.id.appinstall_headline));
        assertEquals("Install", text(install, R.id.appinstall_call_to_action));
        View content = NativeAdViewBinder.createView(context, holding(new NativeContentAd("Brand", "Text", "Open", null)));
        assertTrue(content instanceof NativeContentAdView);
        assertEquals("Brand", text(content, R.id.contentad_advertiser));
        // addView throws IllegalStateException for a view that already has a parent, so this
        // checks that the card comes back detached.
        new FrameLayout(context).addView(content);

        com.facebook.ads.NativeAd fb = new com.facebook.ads.NativeAd(context, "p1");
        // Loading and then idling the looper gives the ad its social context before it is bound.
        fb.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        View fbCard = NativeAdViewBinder.createView(context, holding(fb));
        assertEquals(fb.getAdSocialContext(), text(fbCard, R.id.native_ad_social_context));
        assertNotNull(fbCard.findViewById(R.id.ad_choices_container));

        // This ad becomes a single TextView joining its two strings with a newline, not an
        // inflated card.
        View mopub = NativeAdViewBinder.createView(context, holding(new com.mopub.nativeads.NativeAd("Mo", "Pub")));
        assertEquals("Mo\nPub", ((TextView) mopub).getText().toString());
    }
    @Test
    public void binderBuildsACardForEachType() {
        com.facebook.ads.NativeAd fb = new com.facebook.ads.NativeAd(context, "p1");
        fb.loadAd();
        DuNativeAd du = new DuNativeAd(context, 5);
        du.load();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(NativeAdBinder.create(context, holding(null)));
        HawkNativeAd hawk = new HawkNativeAd("Hawk", "Own", "Go", null, null);
        // ads, titleIds and titles are parallel arrays: entry i wraps ads[i] and expects titles[i]
        // in view titleIds[i]. AdLoader2 binds an empty or_title, and the one-ad HkOwnNativeAd
        // list shows that ad's title.
        Object[] ads = {new NativeAppInstallAd("App", "Body", "Install", null), new NativeContentAd("Brand", "Text", "Open", null),
                fb, hawk, du, new NativePromoBanner("Promo", "Text"), new AdLoader2(context),
                Collections.singletonList(new HkOwnNativeAd().setAdTitle("Own")), new FlurryAdNative(context, "space")};
        int[] titleIds = {R.id.appinstall_headline, R.id.contentad_advertiser, R.id.native_ad_social_context,
                R.id.native_ad_title, R.id.native_ad_title, R.id.native_ad_title, R.id.or_title, R.id.or_title, R.id.ad_title};
        String[] titles = {"App", "Brand", fb.getAdSocialContext(), "Hawk", du.getTitle(), "Promo", "", "Own", "Flurry ad space"};
        for (int i = 0; i < ads.length; i++) {
            assertEquals(titles[i], text(NativeAdBinder.create(context, holding(ads[i])), titleIds[i]));
        }
        View mopub = NativeAdBinder.create(context, holding(new com.mopub.nativeads.NativeAd("Mo", "Pub")));
        assertEquals("Mo\nPub", ((TextView) mopub).getText().toString());
        // Both card kinds go into a fresh parent, which fails if either was already attached.
        new FrameLayout(context).addView(NativeAdBinder.create(context, holding(ads[1])));
        new FrameLayout(context).addView(NativeAdBinder.createDelete(context, holding(ads[1])));

        // The delete card for the fb ad shows its body in native_ad_body. The install ad keeps the
        // NativeAppInstallAdView class, and a HawkNativeAd gets no delete card.
        View fbCard = NativeAdBinder.createDelete(context, holding(fb));
        assertEquals(fb.getAdBody(), text(fbCard, R.id.native_ad_body));
        assertTrue(NativeAdBinder.createDelete(context, holding(ads[0])) instanceof NativeAppInstallAdView);
        assertNull(NativeAdBinder.createDelete(context, holding(hawk)));
    }
    @Test
    public void galleryManagerInsertsAppendsAndReplacesAdPages() throws Exception {
        AdManager.init(context);
        AdSdkTest.settle();
        final List<String> events = new ArrayList<>();
        GalleryNativeAdManager manager = new GalleryNativeAdManager(context, new GalleryNativeAdManager.AdEventListener() {
            @Override
            public void onAdsReady() {
                events.add("ready");
            }

            @Override
            public void onAdClicked(HKNativeAd ad) {
                events.add("clicked");
            }

            @Override
            public void onAdsExhausted() {
                events.add("exhausted");
            }
        }, new Handler(Looper.getMainLooper()));
        // Fills the ready queue. onAdsReady fires once after settle.
        manager.preloadAds();
        AdSdkTest.settle();
        assertEquals("[ready]", events.toString());
        List<PhotoInfo> photos = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            photos.add(new PhotoInfo("p" + i));
        }
        // The manager edits this same list in place, and the adapter is given the list too.
        AlbumPicAdapter adapter = new AlbumPicAdapter(context, photos, null, manager);
        // With a video last, no ad is placed and the ready one stays queued.
        photos.get(9).isVideo = true;
        manager.insertAdIntoAlbum(photos, adapter, 0, 0);
        assertEquals(1, manager.getReadyAds().size());
        photos.get(9).isVideo = false;
        // With the video flag cleared, the same call inserts: the list grows from 10 to 11 and the
        // ad entry sits at index 1.
        manager.insertAdIntoAlbum(photos, adapter, 0, 0);
        assertEquals(11, photos.size());
        HKNativeAd first = photos.get(1).nativeAd;
        // An ad entry is flagged isVideo and holds a loaded ad in nativeAd. first is kept for
        // replaceAd at the end.
        assertTrue(photos.get(1).isVideo && first.isLoaded());

        // This refill ends in onAdsExhausted, yet one ad is still ready for the next insert.
        manager.refillAds();
        AdSdkTest.settle();
        assertEquals("[ready, exhausted]", events.toString());
        // After the first insert the last photo is at index 10. As with insertAdIntoAlbum, a video
        // there blocks the insert and keeps the ready ad. Once the flag is cleared the ad lands at
        // index 5, giving two ad entries.
        photos.get(10).isVideo = true;
        manager.insertAdAfterLastAd(photos, adapter, 0);
        assertEquals(1, manager.getReadyAds().size());
        photos.get(10).isVideo = false;
        manager.insertAdAfterLastAd(photos, adapter, 0);
        assertTrue(photos.get(5).isVideo);
        assertEquals(2, manager.getAdPhotoInfos().size());

        final List<HKNativeAd> results = new ArrayList<>();
        // The refill flag passed in comes back as the callback's first argument. The ad it
        // delivers replaces the first ad entry.
        manager.loadAdWithCallback(true, new GalleryNativeAdManager.AdResultCallback() {
            @Override
            public void onAdResult(boolean refill, boolean success, HKNativeAd ad) {
                assertTrue(refill && success);
                results.add(ad);
            }
        });
        AdSdkTest.settle();
        // The swap happens in place: index 1 now holds the new ad, is flagged replaced, and stays
        // the first entry of getAdPhotoInfos.
        manager.replaceAd(photos, adapter, first, results.get(0));
        assertSame(results.get(0), photos.get(1).nativeAd);
        assertTrue(photos.get(1).replaced);
        assertSame(photos.get(1), manager.getAdPhotoInfos().get(0));
    }
}
