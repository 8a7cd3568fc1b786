/*
 * Provides a native-ad object that sends listener registration, loading, view registration and ad
 * retrieval to one DefaultNativeAdLoader, built from the context and unit id at construction,
 * instead of to the managers HKNativeAd picks. Calling the protected no-argument superclass
 * constructor skips the superclass setup, so the overridden methods here do the work. The
 * inherited isLoaded reaches the loader through the overridden getAd. Each call catches its own
 * exceptions and reports them through Logger.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.view.View;

import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.nativ.DefaultNativeAdLoader;
import com.zalvilor.android.adsdk.ads.nativ.NativeAdData;
import com.zalvilor.android.adsdk.ads.util.Logger;

public class DefaultNativeAd extends HKNativeAd {


    private Context mContext;
    private DefaultNativeAdLoader mDefaultNativeAdloader;
    private HkNativeAdListener mHkNativeAdListener;

    public DefaultNativeAd(Context context, String unitid) {
        super();
        this.mContext = context;
        mDefaultNativeAdloader = new DefaultNativeAdLoader(context, unitid);
    }

    /*********************************publick method************************************/

    @Override
    public void setNativeAdListener(HkNativeAdListener listener) {
        try {
            if (mDefaultNativeAdloader != null && listener != null) {
                mDefaultNativeAdloader.registerNativeListener(listener);
            }
        } catch (Exception e) {
            Logger.reportException(e);
        }
    }

    @Override
    public void loadAd() {
        try {
            if (mDefaultNativeAdloader != null && mContext != null) {
                // Loads synchronously on the calling thread, unlike the superclass, which posts
                // loads to its handler thread; the three trailing arguments are passed as null.
                mDefaultNativeAdloader.loadAd(mContext, null, null, null);
            } else {
                Logger.warn("param error : %s", "context or unitId can not be null");
            }
        } catch (Exception e) {
            Logger.reportException(e);
            if (mDefaultNativeAdloader != null && mHkNativeAdListener != null) {
                // Failure code 5 is the same value HKNativeAd reports when a load throws.
                mHkNativeAdListener.onNativeAdFailed(5);
            }
        }
    }

    @Override
    public void registerViewForInteraction(View view) {
        try {
            if (mDefaultNativeAdloader != null) {
                mDefaultNativeAdloader.registerNativeAdview(view);
            }
        } catch (Exception e) {
            Logger.reportException(e);
        }
    }

    @Override
    public Object getAd() {
        NativeAdData ad = null;
        try {
            // There is no null check on the loader, so any exception, a missing loader included,
            // is reported and null is returned, which the inherited isLoaded reads as not loaded.
            ad = mDefaultNativeAdloader.getNativeAdData();
        } catch (Exception e) {
            Logger.reportException(e);
        }
        return ad;
    }

    @Override
    public void unregisterView() {
        try {
            if (mDefaultNativeAdloader != null) {
                mDefaultNativeAdloader.unregisterView();
            }
        } catch (Exception e) {
            Logger.reportException(e);
        }
    }
}
