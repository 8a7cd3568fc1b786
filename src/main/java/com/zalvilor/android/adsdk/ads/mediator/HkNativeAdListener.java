/*
 * Native load, failure and click callbacks, used between adapters, NativeAdKeys, the pool and
 * apps.
 */
package com.zalvilor.android.adsdk.ads.mediator;

public interface HkNativeAdListener {
    /** @param adObject the network's ad object (what HKNativeAd.getAd() returns) */
    void onNativeAdLoaded(Object adObject);

    void onNativeAdFailed(int errorCode);

    void onAdClick();
}
