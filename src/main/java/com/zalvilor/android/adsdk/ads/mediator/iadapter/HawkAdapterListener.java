/*
 * T is the adapter type, so a receiver can compare the event's adapter with its current one and
 * ignore stale events, as AdMediation does.
 */
package com.zalvilor.android.adsdk.ads.mediator.iadapter;

/**
 * Banner and interstitial events of an adapter. Failure codes: 0 internal, 1 invalid request or
 * no unit, 2 network, 3 no fill, 2001 setup error; DU codes as the SDK gives them.
 */
public interface HawkAdapterListener<T> {
    void onAdLoaded(T adapter);

    void onAdFailedToLoad(T adapter, int errorCode);

    void onAdOpened(T adapter);

    void onAdClosed(T adapter);

    void onAdClicked(T adapter);
}
