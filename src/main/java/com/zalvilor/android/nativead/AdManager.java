/*
 * Runs once at app start: stores the mediation config JSON, then powers an ad pool for three
 * native units read from string resources.
 */
package com.zalvilor.android.nativead;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.HkAdPool;
import com.zalvilor.android.adsdk.ads.config.AdConfig;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.hicamera.R;

/**
 * Starts the ad SDK at app start: sets the mediation config and pools one native ad for each
 * native unit the app shows.
 */
public class AdManager {

    public static void init(Context context) {
        // This is a static field of AdConfig, so the config is set for the whole process before
        // the pool below is created.
        AdConfig.configJson = context.getString(R.string.ad_config);
        // One HawkAdRequest serves all three units.
        new HkAdPool(context).power(new HawkAdRequest(),
                context.getString(R.string.native_ad_unitid_gallery),
                context.getString(R.string.native_ad_unitid_gallery_delete),
                context.getString(R.string.native_ad_unitid_camera_result));
    }
}
