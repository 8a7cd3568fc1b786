/*
 * Runs one native load at a time for a unit. loadAd rereads the config, destroys the previous
 * adapters, and starts platforms from index mNext until one takes the load. A failed adapter is
 * removed, and the next platform starts with that failure code. The first adapter that loads
 * becomes mLoadedAdapter and serves getAd and view registration. The loaded result reaches the
 * listener directly, while failures and results for late listeners are posted to the main looper.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zalvilor.android.adsdk.ads.config.AdConfig;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native ad manager of one unit: a waterfall over the unit's configured platforms, tried in order
 * until one loads. Also holds the keys of the adapters' extras.
 */
public class NativeAdKeys {
    /** Extras key (Boolean) of AdMob's "return image URLs" option. */
    public static final String RETURN_URLS_FOR_IMAGE_ASSETS = "return_urls_for_image_assets";
    /** Failure code when the unit has no usable platform. */
    static final int NO_PLATFORM = 1;

    protected final Context mContext;
    protected final String mUnitId;
    /**
     * Reread on each loadAd, so config changes apply from the next load.
     */
    protected List<Map<String, Object>> mPlatforms = new ArrayList<>();
    /** The adapters of the current load. */
    protected final List<HawkNativeAdapter> mAdapters = new ArrayList<>();
    private HawkNativeAdapter mLoadedAdapter;
    private HkNativeAdListener mListener;
    /**
     * Kept across loads when anotherPlatform is true, e.g. if ADMOB at index 0 loaded,
     * loadAd(request, true) starts at index 1. If the list has shrunk past it, the load fails at
     * once.
     */
    private int mNext;
    /** A failure that came before any listener was set, delivered when one is. */
    private Integer mPendingFailure;

    public NativeAdKeys(Context context, String unitId) {
        this.mContext = context;
        this.mUnitId = unitId;
    }

    /**
     * A listener set after the ad has loaded (or failed) is told right away, on the main thread
     * after the caller's current task, as the networks' callbacks come.
     */
    public synchronized void setNativeAdListener(final HkNativeAdListener listener) {
        this.mListener = listener;
        // With no result yet, nothing is posted, because the running load will call the listener
        // itself.
        if (listener == null || (mLoadedAdapter == null && mPendingFailure == null)) {
            return;
        }
        // A loaded ad wins over a stored failure, and the failure is consumed so only one listener
        // can hear it.
        final Integer failure = mLoadedAdapter == null ? mPendingFailure : null;
        mPendingFailure = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (NativeAdKeys.this) {
                    // Skips delivery if the listener was replaced before the post ran.
                    if (mListener != listener) {
                        return;
                    }
                    if (failure != null) {
                        listener.onNativeAdFailed(failure);
                    } else if (mLoadedAdapter != null) {
                        // mLoadedAdapter is read when the post runs, so a destroy in between means
                        // no call.
                        listener.onNativeAdLoaded(mLoadedAdapter.getHawkNativeAd());
                    }
                }
            }
        });
    }

    /**
     * @param anotherPlatform go on from the platform after the one tried last, instead of the first
     */
    public synchronized void loadAd(HawkAdRequest request, boolean anotherPlatform) {
        // Runs first, so a load in progress is cancelled. Its adapters are destroyed, and their
        // late callbacks are ignored because they are no longer in mAdapters.
        reset();
        if (!anotherPlatform) {
            mNext = 0;
        }
        // NO_PLATFORM is reported if nothing can start, e.g. an empty config or only unknown
        // names.
        loadNext(NO_PLATFORM);
    }

    /** Drops the loaded ad and reads the unit's platforms afresh. */
    protected void reset() {
        destroy();
        mPendingFailure = null;
        mPlatforms = AdConfig.getPlatforms(mUnitId);
    }

    private void loadNext(int lastError) {
        while (mNext < mPlatforms.size()) {
            // start returns true once a load is underway, so only one adapter loads at a time.
            if (start(mPlatforms.get(mNext++))) {
                return;
            }
        }
        notifyFailed(lastError);
    }

    /** Creates the platform's adapter and starts its load; false if the platform is unknown. */
    protected boolean start(Map<String, Object> platform) {
        final HawkNativeAdapter adapter = HawkAdPlatform.createNativeAdapter(platform);
        if (adapter == null || !adapter.isUseable()) {
            return false;
        }
        // Added before the load starts, so even an immediate callback is seen as current.
        mAdapters.add(adapter);
        adapter.setNativeAdListener(new HkNativeAdListener() {
            @Override
            public void onNativeAdLoaded(Object adObject) {
                onAdapterLoaded(adapter, adObject);
            }

            @Override
            public void onNativeAdFailed(int errorCode) {
                onAdapterFailed(adapter, errorCode);
            }

            @Override
            public void onAdClick() {
                HkNativeAdListener listener = mListener;
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });
        // The copy keeps the added keys out of mPlatforms; the adapter gets every config key plus
        // these two.
        Map<String, Object> extras = new HashMap<>(platform);
        extras.put(RETURN_URLS_FOR_IMAGE_ASSETS, Boolean.FALSE);
        extras.put("deviceIds", new ArrayList<String>());
        adapter.loadNativeAd(mContext, extras);
        return true;
    }

    /** The first adapter to load serves the ad; a later one is dropped. */
    protected synchronized void onAdapterLoaded(HawkNativeAdapter adapter, Object adObject) {
        // Adapters from a cancelled load are not in mAdapters, so they are destroyed here too.
        if (mLoadedAdapter != null || !mAdapters.contains(adapter)) {
            adapter.onDestroy();
            return;
        }
        mLoadedAdapter = adapter;
        if (mListener != null) {
            // Called directly from the adapter's callback, while failures go through the main
            // looper.
            mListener.onNativeAdLoaded(adObject);
        }
    }

    protected synchronized void onAdapterFailed(HawkNativeAdapter adapter, int errorCode) {
        // remove returns false for a stale adapter, so a cancelled load's failure cannot advance
        // the current waterfall.
        if (mAdapters.remove(adapter)) {
            loadNext(errorCode);
        }
    }

    /** Tells the listener on the main thread, where the networks' callbacks come too. */
    protected void notifyFailed(final int errorCode) {
        final HkNativeAdListener listener = mListener;
        if (listener == null) {
            // Kept until a listener is set; a later loadAd clears it through reset.
            mPendingFailure = errorCode;
            return;
        }
        // Always posted, so a caller on the main thread never hears the failure before loadAd
        // returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the listener captured when the failure happened, even if it has been
                // replaced since.
                listener.onNativeAdFailed(errorCode);
            }
        });
    }

    public synchronized Object getAd() {
        return mLoadedAdapter != null ? mLoadedAdapter.getHawkNativeAd() : null;
    }

    public synchronized void registerViewForInteraction(View view) {
        // Does nothing before a load succeeds, and the view is not remembered for later.
        if (mLoadedAdapter != null) {
            mLoadedAdapter.registerViewForInteraction(view);
        }
    }

    public synchronized void unregisterView() {
        if (mLoadedAdapter != null) {
            mLoadedAdapter.unregisterView();
        }
    }

    public synchronized void destroy() {
        // The loaded adapter is destroyed as well, since it stays in mAdapters.
        for (HawkNativeAdapter adapter : mAdapters) {
            adapter.onDestroy();
        }
        mAdapters.clear();
        // mNext is kept, so loadAd with anotherPlatform continues from the same place after a
        // destroy.
        mLoadedAdapter = null;
    }
}
