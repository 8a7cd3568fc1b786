/*
 * Asks the application's pool for a loaded ad of the unit first, and a successful poll also starts
 * a refill. Only on a miss is a new ad built and loaded here, and that ad is not tracked by the
 * pool.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.mediator.pool.AdRequestManager;

/**
 * Hands out native ads: a loaded one from the pool when there is one (its listener is told at
 * once), else a new one that starts loading.
 */
public class HkNativeAdFactory {

    public static HKNativeAd getAdPoolInstance(Context context, String unitId) {
        HKNativeAd ad = AdRequestManager.getInstance(context).poll(unitId);
        if (ad == null) {
            ad = HKNativeAd.newInstance(context, unitId);
            ad.loadAd();
        }
        return ad;
    }
}
