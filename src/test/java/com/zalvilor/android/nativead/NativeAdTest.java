package com.zalvilor.android.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.duapps.ad.DuNativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zalvilor.android.adsdk.ads.AdSdkTest;
import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.adsdk.ads.config.AdConfig;
import com.zalvilor.android.adsdk.ads.mediator.pool.AdRequestManager;
import com.zalvilor.android.hicamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void initSetsConfigAndPrimesThePoolOfEachUnit() throws Exception {
        AdManager.init(context);
        assertEquals(context.getString(R.string.ad_config), AdConfig.configJson);
        AdSdkTest.settle();
        AdRequestManager pool = AdRequestManager.getInstance(context);
        assertTrue(pool.poll(context.getString(R.string.native_ad_unitid_gallery)).isLoaded());
        assertTrue(pool.poll(context.getString(R.string.native_ad_unitid_gallery_delete)).isLoaded());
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

        com.facebook.ads.NativeAd fb = new com.facebook.ads.NativeAd(context, "p1");
        fb.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        View fbCard = NativeAdViewBinder.createView(context, holding(fb));
        assertEquals(fb.getAdSocialContext(), text(fbCard, R.id.native_ad_social_context));
        assertNotNull(fbCard.findViewById(R.id.ad_choices_container));

        View mopub = NativeAdViewBinder.createView(context, holding(new com.mopub.nativeads.NativeAd("Mo", "Pub")));
        assertEquals("Mo\nPub", ((TextView) mopub).getText().toString());
    }
}
