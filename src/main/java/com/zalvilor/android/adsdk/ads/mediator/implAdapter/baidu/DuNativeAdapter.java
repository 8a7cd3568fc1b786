/*
 * Loads a Baidu Du native ad for the Hawk native mediation layer and acts as its DuAdListener.
 * Load, error and click callbacks become the base class's notify calls. The DuNativeAd is kept in
 * a field so view registration, the title digest, the raw ad lookup and destroy can reach it.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.baidu;

import android.content.Context;
import android.view.View;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.zalvilor.android.adsdk.ads.util.Logger;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.mediator.util.DigestEncoder;

import java.util.Map;

/**
 * Baidu Du Ad Adapter
 */
public class DuNativeAdapter extends HawkNativeAdapter implements DuAdListener {

    private DuNativeAd mDuNativeAd;


    @Override
    protected boolean loadNativeAdOfProxy(Context context, Map serverParameter) {
        try {

            // Reads the key "placementid" as a decimal string. A missing, non-string or
            // non-numeric value throws, and the catch reports 2001.
            int placementId = Integer.valueOf((String) serverParameter.get("placementid")).intValue();
            mDuNativeAd = new DuNativeAd(context, placementId);
            mDuNativeAd.setMobulaAdListener(this);
            mDuNativeAd.load();
        } catch (Throwable t) {
            notifyNativeAdFailed(2001);
            Logger.exception(t);
        }
        // Returns true even after a failure, so the outcome reaches the caller only through
        // notifyNativeAdLoaded or notifyNativeAdFailed.
        return true;
    }

    @Override
    public void onAdLoaded(DuNativeAd _DuNativeAd) {
        notifyNativeAdLoaded(_DuNativeAd);
    }

    @Override
    public void onError(DuNativeAd _DuNativeAd, AdError _AdError) {
        StringBuffer buffer = new StringBuffer();
        Logger.info(buffer.append("DuNativeAd load Error ,Code = ").append(_AdError.getErrorCode()).toString());
        notifyNativeAdFailed(_AdError.getErrorCode());
    }

    @Override
    public void onClick(DuNativeAd _DuNativeAd) {
        // The click is reported with this adapter as the argument, not the Du ad.
        notifyNativeAdClick(this);
    }


    @Override
    public void unregisterView() {
        if (mDuNativeAd != null) {
            mDuNativeAd.unregisterView();
        }
    }

    @Override
    public boolean registerViewForInteraction(View view) {
        // Returns true whether or not an ad exists to register the view with.
        if (mDuNativeAd != null) {
            mDuNativeAd.registerViewForInteraction(view);
        }
        return true;
    }


    @Override
    public String generateDigits() {
        // Digests the ad title, or gives null when no ad was created. A null title is appended as
        // the text "null", so it still yields a digest.
        return mDuNativeAd != null ? DigestEncoder.encode(new StringBuffer().append(mDuNativeAd.getTitle()).toString()) : null;
    }

    @Override
    public boolean isUseable() {
        boolean isUseable = false;
        isUseable = DuNativeAd.class != null;
        return isUseable;
    }

    @Override
    public HawkAdPlatform.NativePlatForms getPlatForm() {

        return HawkAdPlatform.NativePlatForms.BAIDU;

    }

    @Override
    public String getSdkName() {

        return HawkAdPlatform.NativePlatForms.BAIDU.name();

    }


    @Override
    public Object getHawkNativeAd() {
        return mDuNativeAd;
    }




    @Override
    public void onDestroy() {
        if(mDuNativeAd!=null){
            mDuNativeAd.destory();
        }
    }


}
