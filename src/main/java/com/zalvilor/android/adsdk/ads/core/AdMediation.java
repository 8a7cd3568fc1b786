/*
 * Holds the waterfall state that banners and interstitials share: the unit's platform list, the
 * index of the next platform to try, and the one live adapter. loadUnit destroys any earlier
 * adapter and restarts from index 0. Each failure of the current adapter moves on to the next
 * platform, and running out of platforms reports failure once. Subclasses supply request and may
 * extend the event callbacks.
 */
package com.zalvilor.android.adsdk.ads.core;

import android.os.Bundle;

import com.zalvilor.android.adsdk.ads.HkAdListener;
import com.zalvilor.android.adsdk.ads.config.AdConfig;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseHawkAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;

import java.util.List;
import java.util.Map;

/**
 * Banner and interstitial mediation of a unit: tries the unit's configured platforms in order
 * until one loads. The adapter's events go to the HkAdListener (failed with the last code).
 */
public abstract class AdMediation implements HawkAdapterListener<BaseHawkAdapter> {
    protected HkAdListener mAdListener;
    protected BaseHawkAdapter mAdapter;
    private List<Map<String, Object>> mPlatforms;
    /**
     * Index of the next platform to try; within one load it only grows.
     */
    private int mNext;

    protected void loadUnit(String unitId) {
        destroyAdapter();
        mPlatforms = AdConfig.getPlatforms(unitId);
        mNext = 0;
        // 1 is the code the listener gets when no platform in the list can start at all, e.g. an
        // empty or missing config.
        loadNext(1);
    }

    private void loadNext(int lastError) {
        while (mNext < mPlatforms.size()) {
            Map<String, Object> platform = mPlatforms.get(mNext++);
            mAdapter = HawkAdPlatform.createAdapter(platform);
            // Unknown names, which give a null adapter, and unusable adapters are skipped without
            // a request. The failure code from the earlier platform is carried on unchanged.
            if (mAdapter != null && mAdapter.isUseable()) {
                request(mAdapter, AdConfig.toBundle(platform));
                return;
            }
        }
        // Cleared so that show, pause and resume find no adapter after a waterfall that failed.
        mAdapter = null;
        if (mAdListener != null) {
            mAdListener.onAdFailedLoad(lastError);
        }
    }

    /** Asks the adapter for the ad; its events come back to this listener. */
    protected abstract void request(BaseHawkAdapter adapter, Bundle serverParameters);

    protected void destroyAdapter() {
        if (mAdapter != null) {
            mAdapter.onDestroy();
            mAdapter = null;
        }
    }

    @Override
    public void onAdLoaded(BaseHawkAdapter adapter) {
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }

    @Override
    public void onAdFailedToLoad(BaseHawkAdapter adapter, int errorCode) {
        // Ignores failures from an adapter that is no longer current, e.g. one replaced by a newer
        // loadUnit call.
        if (adapter == mAdapter) {
            adapter.onDestroy();
            loadNext(errorCode);
        }
    }

    @Override
    public void onAdOpened(BaseHawkAdapter adapter) {
        if (mAdListener != null) {
            mAdListener.onAdShowed();
        }
    }

    @Override
    public void onAdClosed(BaseHawkAdapter adapter) {
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }

    @Override
    public void onAdClicked(BaseHawkAdapter adapter) {
        if (mAdListener != null) {
            mAdListener.onAdClicked();
        }
    }
}
