/*
 * Adapts Baidu Du banner and interstitial ads to the Hawk mediation contract. Each request reads
 * the placement id from the server bundle, builds the matching Du ad object, attaches a listener
 * and starts loading. Load results come back through Du callbacks and are forwarded to a
 * HawkAdapterListener with this adapter as the source; interstitials also forward open, close and
 * click events. The banner and interstitial objects are kept in fields so getBannerView,
 * showInterstitial and onDestroy can reach them after the request.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.baidu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.duapps.ad.InterstitialAd;
import com.duapps.ad.InterstitialListener;
import com.duapps.ad.banner.BannerAdView;
import com.duapps.ad.banner.BannerCloseStyle;
import com.duapps.ad.banner.BannerListener;
import com.duapps.ad.banner.BannerStyle;
import com.zalvilor.android.adsdk.ads.util.Logger;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkMediatorAdSize;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.BaseHawkAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapter2;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;

/**
 * Du Adapter
 */

public class DuAdapter extends BaseHawkAdapter implements HawkAdapter2 {

    /**
     * Du AdUnit KEY
     */
    private static final String Baidu_AD_UNIT_KEY = "placementId";

    /**
     * Du Interstitial AD
     */
    private InterstitialAd mInterstitialAd;

    private BannerAdView mBannerAdView;


    /**
     * Banner requests report to the listener passed in here, not to getHawkAdapterListener(). Each
     * failure found here goes to onAdFailedToLoad when that listener is non-null.
     */
    @Override
    public void requestBannerAd(final Context context, final HawkAdapterListener hawkAdapterListener, Bundle serverParameters, HkMediatorAdSize adSize, HawkAdRequest mediationAdRequest, Bundle customEventExtras) {
        try {
            if (serverParameters.containsKey(Baidu_AD_UNIT_KEY)) {
                // The id must be a decimal string: "12345" gives 12345, while "abc" throws
                // NumberFormatException, which the catch turns into code 2001.
                int Baidu_AD_UNIT = Integer.valueOf(serverParameters.getString(Baidu_AD_UNIT_KEY)).intValue();

                mBannerAdView = new BannerAdView(context, Baidu_AD_UNIT,
                        1, new BannerListener() {
                    @Override
                    public void onAdLoaded() {
                        if (hawkAdapterListener != null) {
                            hawkAdapterListener.onAdLoaded(DuAdapter.this);
                        }
                    }

                    // The Du message is dropped, and the Hawk listener receives code 0 for every
                    // banner load error.
                    @Override
                    public void onError(String msg) {
                        if (hawkAdapterListener != null) {
                            hawkAdapterListener.onAdFailedToLoad(DuAdapter.this, 0);
                        }
                    }
                });

                // 设置小部件背景样式
                mBannerAdView.setBgStyle(BannerStyle.STYLE_BLUE);
                // 设置小部件关闭按钮样式
                mBannerAdView.setCloseStyle(BannerCloseStyle.STYLE_TOP);
                // 加载广告
                mBannerAdView.load();

            } else {
                // Without the key no banner is built and code 1 is reported, so getBannerView
                // returns whatever an earlier request left, or null.
                if (hawkAdapterListener != null) {
                    hawkAdapterListener.onAdFailedToLoad(this, 1);
                }
                Logger.error("Interstitial UnitId can not be null");
            }
        } catch (Throwable t) {
            if (hawkAdapterListener != null) {
                hawkAdapterListener.onAdFailedToLoad(this, 2001);
            }
            Logger.exception(t);
        }
    }



    @Override
    public View getBannerView() {
        return mBannerAdView;
    }

    /**
     * There is no key check here: a missing key makes getString return null, Integer.valueOf
     * throws, and the failure is reported as 2001 through getHawkAdapterListener().
     */
    @Override
    public void requestInterstitialAd(Context context, Bundle serverParameters, HawkAdRequest mediationAdRequest, Bundle customEventExtras) {
        try {
            int Baidu_AD_UNIT = Integer.valueOf(serverParameters.getString(Baidu_AD_UNIT_KEY)).intValue();

            mInterstitialAd = new InterstitialAd(context, Baidu_AD_UNIT, InterstitialAd.Type.SCREEN);
            // Resolves to the inner forwarder below, which looks up getHawkAdapterListener() at
            // each callback rather than capturing it now.
            mInterstitialAd.setInterstitialListener(new DuInterstitialListenerForwarder());
            mInterstitialAd.load();
        } catch (Throwable t) {
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().onAdFailedToLoad(this, 2001);
            }
            Logger.exception(t);
        }
    }



    /**
     * Maps Du interstitial events one to one onto the Hawk listener: receive to loaded, fail to
     * failed with the Du code, present to opened, dismissed to closed, clicked to clicked. Each
     * call is skipped when no listener is set.
     */
    public class DuInterstitialListenerForwarder<T extends HawkAdapter> implements InterstitialListener {

        @Override
        public void onAdReceive() {
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().onAdLoaded(DuAdapter.this);
            }
        }

        @Override
        public void onAdFail(int errorCode) {
            Logger.info("Intersitial Ad load fail : " + errorCode);
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().onAdFailedToLoad(DuAdapter.this, errorCode);
            }
        }

        @Override
        public void onAdPresent() {
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().onAdOpened(DuAdapter.this);
            }
        }

        @Override
        public void onAdDismissed() {
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().onAdClosed(DuAdapter.this);
            }
        }

        @Override
        public void onAdClicked() {
            if (getHawkAdapterListener() != null) {
                getHawkAdapterListener().onAdClicked(DuAdapter.this);
            }
        }


    }

    /**
     * Calls show() and returns true whenever an interstitial object exists, whether or not its
     * load has finished. Returns false while none has been created.
     */
    @Override
    public boolean showInterstitial() {
        boolean shownSuc = false;
        if (mInterstitialAd != null) {
            shownSuc = true;
            mInterstitialAd.show();
        }
        return shownSuc;
    }

    @Override
    public int getSdkType() {
        return HawkAdPlatform.PlatForms.BAIDU.id;
    }

    @Override
    public String getSdkName() {

        return HawkAdPlatform.PlatForms.BAIDU.name();
    }

    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * Closes and destroys the interstitial and destroys the banner if each exists. The fields
     * still hold the destroyed objects afterwards.
     */
    @Override
    public void onDestroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.close();
            mInterstitialAd.destory();
        }
        if (mBannerAdView!=null) {
            mBannerAdView.onDestory();
        }
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public boolean isUseable() {
        boolean isUseable = false;
        isUseable = InterstitialAd.class != null;
        return isUseable;
    }
}
