/*
 * AdMediation checks isUseable before any request and calls onDestroy when it is done with an
 * adapter. HkInterstitialAd calls showInterstitial only after a loaded event.
 */
package com.zalvilor.android.adsdk.ads.mediator.iadapter;

import android.content.Context;
import android.os.Bundle;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;

/**
 * An ad network's interstitial.
 */
public interface HawkAdapter {
    void requestInterstitialAd(Context context, Bundle serverParameters, HawkAdRequest request, Bundle customEventExtras);

    boolean showInterstitial();

    boolean isLoaded();

    void onDestroy();

    int getSdkType();

    String getSdkName();

    boolean isUseable();
}
