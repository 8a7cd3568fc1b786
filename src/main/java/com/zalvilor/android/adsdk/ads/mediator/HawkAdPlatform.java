/*
 * Maps the config's "platform" text to a new adapter instance. The text must equal an enum
 * constant's name exactly, case included. Banners and interstitials accept ADMOB and BAIDU, and
 * native ads also accept FACEBOOK. A new adapter is built on every call, so each waterfall step
 * owns its own instance.
 */
package com.zalvilor.android.adsdk.ads.mediator;

import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseHawkAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob.AdmobAdapter;
import com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob.AdmobNativeAdapter;
import com.zalvilor.android.adsdk.ads.mediator.implAdapter.baidu.DuAdapter;
import com.zalvilor.android.adsdk.ads.mediator.implAdapter.baidu.DuNativeAdapter;
import com.zalvilor.android.adsdk.ads.mediator.implAdapter.facebook.FacebookNativeAdapter;

import java.util.Map;

/**
 * The ad networks the mediator has adapters for, named in the config's "platform".
 */
public class HawkAdPlatform {

    /** Banner and interstitial networks. */
    public enum PlatForms {
        /**
         * The id numbers are not read by either factory method here.
         */
        ADMOB(1), BAIDU(2);

        public final int id;

        PlatForms(int id) {
            this.id = id;
        }
    }

    /** Native ad networks. */
    public enum NativePlatForms {
        ADMOB, BAIDU, FACEBOOK
    }

    /** The banner/interstitial adapter of a config platform entry, or null if unknown. */
    public static BaseHawkAdapter createAdapter(Map<String, Object> platform) {
        // String.valueOf turns a missing key into the text "null", which matches no constant, e.g.
        // {"placementId": "x"} gives no adapter.
        String name = String.valueOf(platform.get("platform"));
        if (PlatForms.ADMOB.name().equals(name)) {
            return new AdmobAdapter();
        } else if (PlatForms.BAIDU.name().equals(name)) {
            return new DuAdapter();
        }
        // A null result makes both waterfalls skip this platform and move on to the next.
        return null;
    }

    /** The native adapter of a config platform entry, or null if unknown. */
    public static HawkNativeAdapter createNativeAdapter(Map<String, Object> platform) {
        // Same matching as createAdapter, so "admob" in lower case is not recognized.
        String name = String.valueOf(platform.get("platform"));
        if (NativePlatForms.ADMOB.name().equals(name)) {
            return new AdmobNativeAdapter();
        } else if (NativePlatForms.FACEBOOK.name().equals(name)) {
            return new FacebookNativeAdapter();
        } else if (NativePlatForms.BAIDU.name().equals(name)) {
            return new DuNativeAdapter();
        }
        return null;
    }
}
