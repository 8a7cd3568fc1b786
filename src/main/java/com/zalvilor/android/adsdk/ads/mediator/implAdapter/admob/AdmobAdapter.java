/*
 * Bridges Google Mobile Ads banners and interstitials into the mediator's adapter interface.
 * requestBannerAd builds an AdView sized from the mediator's pixel size. Its events reach the
 * caller's listener through an AdmobEventForwarder. requestInterstitialAd builds an InterstitialAd
 * whose inner forwarder looks up the base class listener at each event. Both request paths share
 * createAdRequest to turn a HawkAdRequest into an AdRequest, while showInterstitial and isLoaded
 * read the interstitial that requestInterstitialAd created, so that request has to come first.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.RequiresPermission;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zalvilor.android.adsdk.ads.util.Logger;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkMediatorAdSize;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseHawkAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapter2;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;

public class AdmobAdapter extends BaseHawkAdapter implements HawkAdapter2 {
    protected final static String TAG = AdmobAdapter.class.getSimpleName();
    /**
     * Key in serverParameters that holds the ad unit id; both request methods report failure code
     * 1 when it is absent.
     */
    private static final String Admob_AD_UNIT_KEY = "ad_unit";
    /**
     * Replaced on each requestInterstitialAd call; showInterstitial and isLoaded read it, so they
     * expect a request to have been made.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Banner view from the latest requestBannerAd, returned by getBannerView and paused, resumed
     * and destroyed by the lifecycle methods below.
     */
    private AdView mAdView;

    @Override
    @RequiresPermission(value = Manifest.permission.INTERNET)
    public void requestBannerAd(final Context context,
                                final HawkAdapterListener listener,
                                final Bundle serverParameters,
                                final HkMediatorAdSize size,
                                final HawkAdRequest request,
                                final Bundle customEventExtras) {
        // Any Throwable raised while building or loading the banner is reported to the listener as
        // code 0 and logged instead of propagating.
        try{
            // The view is created before the key check, so getBannerView returns a new, unloaded
            // view even when the ad unit key is missing.
            mAdView = new AdView(context);
            if (serverParameters.containsKey(Admob_AD_UNIT_KEY)) {
                final String adUnitId = serverParameters.getString(Admob_AD_UNIT_KEY);
                mAdView.setAdUnitId(adUnitId);
                int adsWidth = size.getWidthInPixels(context);
                int adsHeight = size.getHeightInPixels(context);
                // Uses the system display metrics, not the context's, to convert the mediator's
                // pixel size into the dp units AdSize expects.
                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                // For example 480x150 px at density 3.0 gives 160x50 dp, and Math.round turns 481
                // px into 160 dp.
                int mWidth = Math.round(adsWidth / displayMetrics.density);
                int mHeight = Math.round(adsHeight / displayMetrics.density);
                mAdView.setAdSize(new AdSize(mWidth, mHeight));
                // This forwarder is bound to the listener argument, not to the listener held by
                // the base class.
                mAdView.setAdListener(new AdmobEventForwarder(listener, this));
                AdRequest adRequest = createAdRequest(request);
                mAdView.loadAd(adRequest);
            } else {
                //播放平台的id不存在
                listener.onAdFailedToLoad(this, 1);
            }
        }catch (Throwable throwable){
            //bannner加载失败
            listener.onAdFailedToLoad(this, 0);
            Logger.e(TAG, "google play service version error",throwable);
        }
    }

    @Override
    public View getBannerView() {
        return mAdView;
    }

    @Override
    @RequiresPermission(value = Manifest.permission.INTERNET)
    public void requestInterstitialAd(final Context context,
                                      final Bundle serverParameters,
                                      final HawkAdRequest request,
                                      final Bundle customEventExtras) {
        try {
            // Unlike the banner path, failures here go to getHawkAdapterListener(), which may be
            // null, so each report is guarded.
            mInterstitialAd = new InterstitialAd(context);
            if (serverParameters.containsKey(Admob_AD_UNIT_KEY)) {
                final String adUnitId = serverParameters.getString(Admob_AD_UNIT_KEY);
                mInterstitialAd.setAdUnitId(adUnitId);
                {
                    // The inner forwarder reads the base class listener at event time, so a
                    // listener set after this request still receives the events.
                    AdmobIntitialEventForwarder eventForwarder = new AdmobIntitialEventForwarder();
                    mInterstitialAd.setAdListener(eventForwarder);
                }
                AdRequest adRequest = createAdRequest(request);
                mInterstitialAd.loadAd(adRequest);
            } else {
                if (getHawkAdapterListener() != null) {
                    getHawkAdapterListener().
                            onAdFailedToLoad(this, 1);
                }
                Logger.e(TAG, "  *******   unid 为空  *******");
            }
        }catch (Throwable throwable){
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().
                        onAdFailedToLoad(this, 0);
            }
            Logger.e(TAG, "google play service version error",throwable);
        }
    }


    @Override
    public boolean showInterstitial() {
        boolean result = false;
        // Returns false without showing anything while the ad is still loading; true only means
        // show() was called.
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
            result = true;
        }
        return result;
    }

    @Override
    public boolean isLoaded() {
        return mInterstitialAd.isLoaded();
    }

    @Override
    public void onDestroy() {
        // Destroys the banner before dropping its listener; the interstitial has no destroy call,
        // only its listener is cleared.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView.setAdListener(null);
        }
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdListener(null);
        }
    }

    /**
     * Pause and resume act on the banner only; the interstitial is unaffected.
     */
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public int getSdkType() {
        return HawkAdPlatform.PlatForms.ADMOB.id;
    }

    @Override
    public String getSdkName() {
        return HawkAdPlatform.PlatForms.ADMOB.name();
    }

    @Override
    public boolean isUseable() {
        //check  admob 是否有效.
        return (InterstitialAd.class != null);
    }


    /**
     * Applies the same error-code mapping as AdmobEventForwarder but resolves the listener through
     * getHawkAdapterListener() on every callback; the type parameter T is not used.
     */
    public class AdmobIntitialEventForwarder<T extends HawkAdapter> extends AdListener {
        @Override
        public void onAdClosed() {
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().onAdClosed(AdmobAdapter.this);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Logger.e("AdmobEventForwarder", "onAdFailedToLoad() >>>>>  errorCode >>>>>>>>    =" + errorCode);
            if (getHawkAdapterListener() != null) {
                // AdMob codes 0 to 3 are passed on under the same numbers; any other code is only
                // logged and the listener is not told.
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        getHawkAdapterListener().onAdFailedToLoad(AdmobAdapter.this, 0);
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        getHawkAdapterListener().onAdFailedToLoad(AdmobAdapter.this, 1);
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        getHawkAdapterListener().onAdFailedToLoad(AdmobAdapter.this, 2);
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        getHawkAdapterListener().onAdFailedToLoad(AdmobAdapter.this, 3);
                        break;
                }
            }
        }

        @Override
        public void onAdLeftApplication() {
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().onAdClicked(AdmobAdapter.this);
                // 插屏已点击
            }
        }

        @Override
        public void onAdOpened() {
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().onAdOpened(AdmobAdapter.this);
            }
        }

        @Override
        public void onAdLoaded() {
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().onAdLoaded(AdmobAdapter.this);
            }
        }
    }


    /**
     * Copies the targeting fields of the HawkAdRequest; a null gender becomes 0, otherwise the
     * enum's ordinal is passed.
     */
    private AdRequest createAdRequest(HawkAdRequest request) {
        final AdRequest.Builder builder = new AdRequest.Builder()
                .setLocation(request.getLocation())
                .setRequestAgent(request.getRequestAgent())
                .setBirthday(request.getBirthday())
                .setGender(request.getGender() == null ? 0 : request.getGender().ordinal())
                .setIsDesignedForFamilies(request.isDesignedForFamilies());
        // The content URL is set only when the request carries one.
        if(request.getContentUrl() !=null){
            builder.setContentUrl(request.getContentUrl());
        }
        // When the request is marked as testing, two fixed test device ids are added to the
        // builder.
        if(request.isTesting()){
            // 测试设备
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            builder.addTestDevice("89909C2D429790A6C517745C5AE639E3");
        }
        return builder.build();
    }
}
