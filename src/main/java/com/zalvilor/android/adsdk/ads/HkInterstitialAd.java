/*
 * setAdUnitId must come before loadAd, because loadAd reads the unit id at that moment and hands
 * it to AdMediation. mLoaded is true only between an adapter's loaded event and its opened event.
 * So show does nothing before a load and works once per load. destroy ends the current adapter and
 * clears the flag.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.os.Bundle;

import com.zalvilor.android.adsdk.ads.core.AdMediation;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseHawkAdapter;

/**
 * Interstitial of a unit: loadAd tries the unit's configured platforms in order until one loads.
 * The listener hears loaded, failed, showed, clicked and closed.
 */
public class HkInterstitialAd extends AdMediation {
    private final Context mContext;
    private String mAdUnitId;
    private boolean mLoaded;

    public HkInterstitialAd(Context context) {
        this.mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.mAdUnitId = adUnitId;
    }

    public void setAdListner(HkAdListener adListener) {
        this.mAdListener = adListener;
    }

    public void loadAd() {
        mLoaded = false;
        loadUnit(mAdUnitId);
    }

    @Override
    protected void request(BaseHawkAdapter adapter, Bundle serverParameters) {
        adapter.setHawkAdapterListener(this);
        // The listener is set first so the adapter's events reach this mediation; each platform
        // gets a fresh request with no targeting and no custom extras.
        adapter.requestInterstitialAd(mContext, serverParameters, new HawkAdRequest(), null);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (mLoaded && mAdapter != null) {
            mAdapter.showInterstitial();
        }
    }

    public void destroy() {
        mLoaded = false;
        destroyAdapter();
    }

    @Override
    public void onAdLoaded(BaseHawkAdapter adapter) {
        // Set before the app's listener hears onAdLoaded, so isLoaded already returns true inside
        // that callback.
        mLoaded = true;
        super.onAdLoaded(adapter);
    }

    @Override
    public void onAdOpened(BaseHawkAdapter adapter) {
        // Cleared on open, so a second show call does nothing until loadAd runs again.
        mLoaded = false;
        super.onAdOpened(adapter);
    }
}
