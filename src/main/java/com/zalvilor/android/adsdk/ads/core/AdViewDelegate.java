/*
 * Banner side of AdMediation for a ViewGroup. loadAd clears the view and remembers the request.
 * The unit id is read when loadAd runs, and the size and request each time a platform is asked.
 * pause and resume reach only the current adapter, while show and close just toggle the view's
 * visibility without touching any load.
 */
package com.zalvilor.android.adsdk.ads.core;

import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.adsdk.ads.HkAdListener;
import com.zalvilor.android.adsdk.ads.HkAdRequest;
import com.zalvilor.android.adsdk.ads.HkAdSize;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseHawkAdapter;

/**
 * Banner mediation of an ad view: once a platform loads, its banner view becomes the ad view's
 * only child.
 */
public class AdViewDelegate extends AdMediation {
    private final ViewGroup mAdView;
    private String mAdUnitId;
    private HkAdSize mAdSize;
    private HkAdRequest mRequest;

    /**
     * attrs is not read; the unit and the size come only from the setters.
     */
    public AdViewDelegate(ViewGroup adView, AttributeSet attrs) {
        this.mAdView = adView;
    }

    public HkAdListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(HkAdListener adListener) {
        this.mAdListener = adListener;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.mAdUnitId = adUnitId;
    }

    public HkAdSize getAdSize() {
        return mAdSize;
    }

    public void setAdSize(HkAdSize adSize) {
        this.mAdSize = adSize;
    }

    public void loadAd(HkAdRequest request) {
        // Removes the previous banner at once, so the view stays empty while the waterfall runs or
        // if every platform fails.
        mAdView.removeAllViews();
        mRequest = request;
        loadUnit(mAdUnitId);
    }

    @Override
    protected void request(BaseHawkAdapter adapter, Bundle serverParameters) {
        // This delegate is the banner's listener, so the adapter's loaded and failed events drive
        // the waterfall.
        adapter.requestBannerAd(mAdView.getContext(), this, serverParameters, mAdSize, mRequest, null);
    }

    @Override
    public void onAdLoaded(BaseHawkAdapter adapter) {
        // Clearing first keeps a single child when a later load's banner replaces an earlier one.
        mAdView.removeAllViews();
        mAdView.addView(adapter.getBannerView());
        super.onAdLoaded(adapter);
    }

    public void pause() {
        if (mAdapter != null) {
            mAdapter.onPause();
        }
    }

    public void resume() {
        if (mAdapter != null) {
            mAdapter.onResume();
        }
    }

    public void destroy() {
        mAdView.removeAllViews();
        destroyAdapter();
    }

    public void show() {
        // Changes visibility only; no load is started or stopped.
        mAdView.setVisibility(View.VISIBLE);
    }

    public void close() {
        mAdView.setVisibility(View.GONE);
    }
}
