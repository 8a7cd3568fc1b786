/*
 * Loads a Facebook native ad for the Hawk native mediation layer and acts as its AdListener.
 * loadNativeAdOfProxy stores the context and placement id, registers test devices, then calls
 * loadAd, which builds and loads the NativeAd. Load, error and click callbacks become the base
 * class's notify calls. The NativeAd stays in a field for view registration, the title digest, the
 * raw ad lookup and destroy.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.facebook;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.zalvilor.android.adsdk.ads.util.Logger;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.mediator.util.DigestEncoder;

import java.util.ArrayList;
import java.util.Map;

/**
 * Facebook Hawk Native Adapter
 */
public class FacebookNativeAdapter extends HawkNativeAdapter implements AdListener {

    private Context mContext;
    private Map mExtras;
    private String mPlacementId;
    private NativeAd mNativeAd;

    int mRequestAdSize              =   1;
    private String errorCodeUrl     =   "https://developers.facebook.com/docs/audience-network/testing "+
            "中错误码部分 (此网站需翻墙)";

    @Override
    protected boolean loadNativeAdOfProxy(@NonNull Context context, @NonNull Map serverParameters) {
        mContext        =   context;
        mExtras         =   serverParameters;
        mPlacementId    =   (String) mExtras.get("placementid");
        mRequestAdSize  =   1;

        // The "deviceIds" value is cast to ArrayList outside loadAd's try block. A value of
        // another type therefore throws to the caller instead of being reported as 2001.
        AdSettings.addTestDevices((ArrayList) mExtras.get("deviceIds"));
        return loadAd();
    }


    /**
     * Builds the ad from mContext and mPlacementId, so it depends on loadNativeAdOfProxy having
     * set them. A return of true only means the request started, and the result arrives later
     * through onAdLoaded or onError. Any exception is logged, reported as 2001 and gives false.
     */
    public boolean loadAd() {

        try {

            mNativeAd = new NativeAd(mContext, mPlacementId);
            mNativeAd.setAdListener(this);
            mNativeAd.loadAd();

        } catch (Throwable ex) {
            Logger.exception(ex);
            notifyNativeAdFailed(2001);
            return false;
        }
        return true;
    }

    @Override
    public boolean registerViewForInteraction(View view) {

        // A null view is refused with false. Otherwise the method returns true, even when no ad
        // exists to register the view with.
        if (view == null) return false;

        if (mNativeAd != null) {
            mNativeAd.registerViewForInteraction(view);
        }

        return true;
    }

    @Override
    public void unregisterView() {
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
        }
    }

    @Override
    public Object getHawkNativeAd() {
        return mNativeAd != null ? mNativeAd : null;
    }

    @Override
    public HawkAdPlatform.NativePlatForms getPlatForm() {
        return HawkAdPlatform.NativePlatForms.FACEBOOK;
    }

    @Override
    public String getSdkName() {
        return HawkAdPlatform.NativePlatForms.FACEBOOK.name();
    }

    @Override
    public void onDestroy() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }



    @Override
    public String generateDigits() {
        // Digests the ad title, or gives null when no ad was created. A null title is digested as
        // the text "null".
        return mNativeAd != null ? DigestEncoder.encode(new StringBuffer().append(mNativeAd.getAdTitle()).toString()) : null;
    }

    @Override
    public boolean isUseable() {

        boolean isUseable = false;

        isUseable = NativeAd.class != null;

        return isUseable;

    }


    /********************************[FaceBook callback]******************************************/
    //Rewrite the native ad loaded method to get the loaded ad.
    @Override
    public void onAdLoaded(Ad ad) {
        notifyNativeAdLoaded(ad);
    }

    //Rewrite the native ad error method to get error information.
    @Override
    public void onError(Ad ad, AdError adError) {
        notifyNativeAdFailed(adError.getErrorCode());
    }

    //Rewrite the onAdClicked method to get the ad user click callback.
    @Override
    public void onAdClicked(Ad ad) {
        notifyNativeAdClick(this);
    }


    //Rewrite the onLoggingImpression method to get the ad impression callback.
    @Override
    public void onLoggingImpression(Ad arg0) {
        // Impressions are only logged, and no notification reaches the mediation layer.
        Logger.info("facebook onLoggingImpression ");
    }


}
