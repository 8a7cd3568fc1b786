/*
 * Adds banners to the interstitial contract. AdViewDelegate calls requestBannerAd, adds
 * getBannerView to its view after the loaded event, and forwards pause and resume.
 */
package com.zalvilor.android.adsdk.ads.mediator.iadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkMediatorAdSize;

/**
 * An ad network's interstitial and banner.
 */
public interface HawkAdapter2 extends HawkAdapter {
    /**
     * AdViewDelegate always passes null customEventExtras and passes itself as the listener.
     */
    void requestBannerAd(Context context, HawkAdapterListener listener, Bundle serverParameters,
                         HkMediatorAdSize size, HawkAdRequest request, Bundle customEventExtras);

    View getBannerView();

    void onPause();

    void onResume();
}
