/*
 * Stores the listener that subclasses report to. HkInterstitialAd sets it before requesting, while
 * banners receive theirs as an argument of requestBannerAd.
 */
package com.zalvilor.android.adsdk.ads.mediator.iadapter;

/**
 * Base of the banner and interstitial adapters: holds the listener of interstitial events.
 */
public abstract class BaseHawkAdapter implements HawkAdapter2 {
    private HawkAdapterListener mHawkAdapterListener;

    public HawkAdapterListener getHawkAdapterListener() {
        return mHawkAdapterListener;
    }

    public void setHawkAdapterListener(HawkAdapterListener listener) {
        this.mHawkAdapterListener = listener;
    }
}
