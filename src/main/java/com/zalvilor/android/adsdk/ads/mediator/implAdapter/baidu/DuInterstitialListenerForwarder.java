/*
 * Forwards each Du interstitial callback to a HawkAdapterListener, passing the adapter given at
 * construction as the event source. Receive becomes loaded, fail becomes failed with the Du error
 * code, present becomes opened, dismissed becomes closed and clicked becomes clicked.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.baidu;

import com.duapps.ad.InterstitialListener;
import com.zalvilor.android.adsdk.ads.util.Logger;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;

/**
 * Du Event listener and forwarder
 */

public class DuInterstitialListenerForwarder<T extends HawkAdapter> implements InterstitialListener {

    private T mAdapter;
    private HawkAdapterListener mAdapterListener;

    /**
     * Both values stay fixed for the forwarder's life. A null listener makes every callback a
     * no-op, and a null adapter is passed through as the source.
     */
    public DuInterstitialListenerForwarder(T adapter, HawkAdapterListener adapterListener) {
        mAdapter = adapter;
        mAdapterListener = adapterListener;
    }

    @Override
    public void onAdReceive() {
        if (mAdapterListener != null) {
            mAdapterListener.onAdLoaded(mAdapter);
        }
    }

    @Override
    public void onAdFail(int errorCode) {
        // The Du code is logged, then forwarded unchanged.
        Logger.info("Intersitial Ad load fail : " + errorCode);
        if (mAdapterListener != null) {
            mAdapterListener.onAdFailedToLoad(mAdapter, errorCode);
        }
    }

    @Override
    public void onAdPresent() {
        if (mAdapterListener != null) {
            mAdapterListener.onAdOpened(mAdapter);
        }
    }

    @Override
    public void onAdDismissed() {
        if (mAdapterListener != null) {
            mAdapterListener.onAdClosed(mAdapter);
        }
    }

    @Override
    public void onAdClicked() {
        if (mAdapterListener != null) {
            mAdapterListener.onAdClicked(mAdapter);
        }
    }
}
