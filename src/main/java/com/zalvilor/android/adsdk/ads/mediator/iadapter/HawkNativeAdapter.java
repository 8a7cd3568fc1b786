/*
 * Base of native adapters. Subclasses do the load in loadNativeAdOfProxy and report through the
 * notify methods, which do nothing while no listener is set. NativeAdKeys sets the listener before
 * calling loadNativeAd and destroys the adapter when it drops it.
 */
package com.zalvilor.android.adsdk.ads.mediator.iadapter;

import android.content.Context;
import android.view.View;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;

import java.util.Map;

/**
 * An ad network's native ad. Results go to the listener the manager sets.
 */
public abstract class HawkNativeAdapter {
    private HkNativeAdListener mNativeAdListener;

    public void setNativeAdListener(HkNativeAdListener listener) {
        this.mNativeAdListener = listener;
    }

    /** Starts a load with the platform's server parameters. */
    public boolean loadNativeAd(Context context, Map extras) {
        // extras holds the platform's config map plus the two keys NativeAdKeys adds.
        return loadNativeAdOfProxy(context, extras);
    }

    protected abstract boolean loadNativeAdOfProxy(Context context, Map extras);

    protected void notifyNativeAdFailed(int errorCode) {
        if (mNativeAdListener != null) {
            mNativeAdListener.onNativeAdFailed(errorCode);
        }
    }

    protected void notifyNativeAdLoaded(Object ad) {
        if (mNativeAdListener != null) {
            mNativeAdListener.onNativeAdLoaded(ad);
        }
    }

    /**
     * The adapter argument is not passed on; the listener learns only that a click happened.
     */
    protected void notifyNativeAdClick(HawkNativeAdapter adapter) {
        if (mNativeAdListener != null) {
            mNativeAdListener.onAdClick();
        }
    }

    public abstract boolean registerViewForInteraction(View view);

    public abstract void unregisterView();

    /**
     * The network's ad object, which NativeAdKeys hands unchanged to app listeners and getAd
     * callers.
     */
    public abstract Object getHawkNativeAd();

    public abstract HawkAdPlatform.NativePlatForms getPlatForm();

    public abstract String getSdkName();

    public abstract String generateDigits();

    public abstract boolean isUseable();

    public abstract void onDestroy();
}
