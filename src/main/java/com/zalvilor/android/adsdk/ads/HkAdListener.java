/*
 * AdMediation forwards adapter events here; onAdFailedLoad gets the last platform's code, or 1
 * when no platform could even start.
 */
package com.zalvilor.android.adsdk.ads;

/**
 * Banner and interstitial events; override the ones needed.
 */
public abstract class HkAdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedLoad(int errorCode) {
    }

    public void onAdShowed() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
