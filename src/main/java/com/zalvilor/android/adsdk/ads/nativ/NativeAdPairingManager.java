/*
 * Serves a native ad unit by starting all of its platforms at once and reporting failure only
 * after every platform has failed. The unit's platform list, the live adapter set and the start,
 * reset and notify helpers come from NativeAdKeys. loadAd resets, starts each platform, and
 * reports NO_PLATFORM if the adapter set is still empty. Each failure removes its adapter, and
 * only the removal that empties the set forwards its error code.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;

import java.util.Map;

/**
 * Native ad manager of a unit with requestMode 2: all its platforms are asked at once; the first
 * to load serves the ad, and it fails only when all have failed.
 */
public class NativeAdPairingManager extends NativeAdKeys {

    public NativeAdPairingManager(Context context, String unitId) {
        super(context, unitId);
    }

    /**
     * Both methods lock the manager, so failures on other threads wait until every platform has
     * been started and then see the whole set.
     */
    public synchronized void loadAd(HawkAdRequest request) {
        reset();
        for (Map<String, Object> platform : mPlatforms) {
            start(platform);
        }
        if (mAdapters.isEmpty()) {
            notifyFailed(NO_PLATFORM);
        }
    }

    @Override
    protected synchronized void onAdapterFailed(HawkNativeAdapter adapter, int errorCode) {
        // remove returns false for an adapter already gone, so a repeated failure from the same
        // adapter cannot report twice.
        if (mAdapters.remove(adapter) && mAdapters.isEmpty()) {
            notifyFailed(errorCode);
        }
    }
}
