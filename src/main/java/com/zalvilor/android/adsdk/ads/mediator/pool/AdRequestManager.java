/*
 * For each unit the pool keeps a target count, a list of ads loading or loaded, and a paused flag,
 * all guarded by the instance lock. fill tops a unit's list up to its count, skipping units that
 * are paused or never powered. power, append, recover and poll all call fill. The failure listener
 * removes an ad outside the lock, which the copy-on-write lists allow.
 */
package com.zalvilor.android.adsdk.ads.mediator.pool;

import android.content.Context;

import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pool of native ads per unit id: keeps each powered unit's count of ads loading or loaded, and
 * refills when one is taken. A paused unit is not refilled. A failed ad leaves the pool; the next
 * command or take refills it.
 */
public class AdRequestManager {
    /**
     * Replaced when a different application context is passed, so the old pool is no longer
     * reachable through getInstance.
     */
    private static AdRequestManager sInstance;

    private final Context mContext;
    /**
     * Request from the last power call, used for every later refill; it is null until power runs.
     */
    private HawkAdRequest mRequest;
    /**
     * A unit belongs to the pool only once it has an entry here.
     */
    private final Map<String, Integer> mCounts = new HashMap<>();
    private final Map<String, List<HKNativeAd>> mAds = new HashMap<>();
    /**
     * Paused units keep their ads and can still be polled; only refills stop.
     */
    private final Set<String> mPaused = new HashSet<>();

    private AdRequestManager(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /** One pool per application. */
    public static synchronized AdRequestManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new AdRequestManager(context);
        }
        return sInstance;
    }

    /** Pools one ad for each unit. */
    public void power(HawkAdRequest request, String[] unitIds) {
        // An empty counts array makes every unit default to one ad.
        powerWithCounts(request, new int[0], unitIds);
    }

    /** Pools counts[i] ads (1 where not given) for unitIds[i]. */
    public synchronized void powerWithCounts(HawkAdRequest request, int[] counts, String[] unitIds) {
        mRequest = request;
        for (int i = 0; i < unitIds.length; i++) {
            // Overwrites any earlier count. Lowering it never removes ads already pooled, e.g.
            // setting 3 and then 1 still leaves three ads.
            mCounts.put(unitIds[i], counts != null && i < counts.length ? counts[i] : 1);
            fill(unitIds[i]);
        }
    }

    /** Adds units (one ad each) to the pool. */
    public synchronized void append(String[] unitIds) {
        for (String unitId : unitIds) {
            // Keeps an existing count, so append never resizes a unit that is already powered.
            if (!mCounts.containsKey(unitId)) {
                mCounts.put(unitId, 1);
            }
            fill(unitId);
        }
    }

    /** Stops refilling the units; null pauses all. */
    public synchronized void pause(String[] unitIds) {
        // A unit that is not yet powered can be paused too, and it stays unfilled when it is
        // powered later.
        mPaused.addAll(unitIds == null ? mCounts.keySet() : Arrays.asList(unitIds));
    }

    public synchronized void pauseAll() {
        pause(null);
    }

    public synchronized void recover(String[] unitIds) {
        for (String unitId : unitIds) {
            mPaused.remove(unitId);
            fill(unitId);
        }
    }

    public synchronized void recoverAll() {
        recover(mPaused.toArray(new String[0]));
    }

    /** Takes a loaded ad of the unit out of the pool, or null if none is loaded yet. */
    public synchronized HKNativeAd poll(String unitId) {
        List<HKNativeAd> ads = mAds.get(unitId);
        if (ads == null) {
            return null;
        }
        // Ads still loading are skipped, e.g. for [loading, loaded] the second one is returned.
        for (HKNativeAd ad : ads) {
            if (ad.isLoaded()) {
                ads.remove(ad);
                fill(unitId);
                return ad;
            }
        }
        return null;
    }

    private void fill(String unitId) {
        if (mPaused.contains(unitId) || !mCounts.containsKey(unitId)) {
            return;
        }
        List<HKNativeAd> ads = mAds.get(unitId);
        if (ads == null) {
            ads = new CopyOnWriteArrayList<>();
            mAds.put(unitId, ads);
        }
        final List<HKNativeAd> pooled = ads;
        // Ads still loading count toward the target, so repeated fills do not start duplicate
        // loads.
        while (pooled.size() < mCounts.get(unitId)) {
            final HKNativeAd ad = HKNativeAd.newInstance(mContext, unitId);
            pooled.add(ad);
            ad.setNativeAdListener(new HkNativeAdListener() {
                @Override
                public void onNativeAdLoaded(Object adObject) {
                }

                @Override
                public void onNativeAdFailed(int errorCode) {
                    // Runs on the network's callback without a refill; the next fill or poll of
                    // this unit replaces the ad.
                    pooled.remove(ad);
                }

                @Override
                public void onAdClick() {
                }
            });
            ad.loadAd(mRequest);
        }
    }
}
