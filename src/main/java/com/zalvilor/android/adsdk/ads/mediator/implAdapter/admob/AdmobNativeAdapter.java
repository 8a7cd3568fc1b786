/*
 * Loads one Google native ad, in either app-install or content format, through an AdLoader and
 * exposes it to the mediator's native-ad base class. loadNativeAdOfProxy stores the application
 * context and extras, then loadAd builds and starts the loader. The loader calls back
 * onAppInstallAdLoaded or onContentAdLoaded, which store the ad in mNativeAd and notify the base
 * class. registerViewForInteraction, getHawkNativeAd, generateDigits and onDestroy all read
 * mNativeAd, so they have an effect only after a successful load.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob;

import android.Manifest;
import android.content.Context;
import android.support.annotation.RequiresPermission;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zalvilor.android.adsdk.ads.util.Logger;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdPlatform;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkNativeAdapter;
import com.zalvilor.android.adsdk.ads.mediator.util.DigestEncoder;
import com.zalvilor.android.adsdk.ads.nativ.NativeAdKeys;

import java.util.Map;

public class AdmobNativeAdapter extends HawkNativeAdapter
        implements NativeAppInstallAd.OnAppInstallAdLoadedListener, NativeContentAd.OnContentAdLoadedListener {
    /**
     * Latest loaded ad, of either format; the instanceof checks below pick the format.
     */
    private NativeAd mNativeAd;
    private Map mExtras;
    private Context mContext;
    private String admobErrorcodeUrl = "https://firebase.google.com/docs/admob/android/ad-events?hl=zh-CN#onadfailedtoload此网站需翻墙";

    @RequiresPermission(value = Manifest.permission.INTERNET)
    @Override
    protected boolean loadNativeAdOfProxy(@NonNull Context context, @NonNull Map extras) {
        // Stores the application context, so the loader does not keep the caller's context.
        if (context != null) {
            this.mContext = context.getApplicationContext();
        }
        // Extras are kept from the first call only; later calls reuse that first map even when
        // they pass a different one.
        if (this.mExtras == null) {
            this.mExtras = extras;
        }

        return loadAd();
    }

    @Override
    protected void notifyNativeAdFailed(int errorCode) {
        Logger.e("AdmobNativeAdapter", "onAdFailedToLoad() >>>>>  errorCode >>>>>>>>    =" + errorCode);
        switch (errorCode) {
            case 0:
                Logger.info("Admob广告加载失败,  失败码 : ERROR_CODE_INTERNAL_ERROR    " + errorCode + ",具体含义请参考:" + admobErrorcodeUrl);
                super.notifyNativeAdFailed(0);
                break;
            case 1:
                Logger.info("Admob广告加载失败,  失败码 : ERROR_CODE_INVALID_REQUEST    " + errorCode + ",具体含义请参考:" + admobErrorcodeUrl);
                super.notifyNativeAdFailed(1);
                break;
            case 2:
                Logger.info("Admob广告加载失败,  失败码 : ERROR_CODE_NETWORK_ERROR    " + errorCode + ",具体含义请参考:" + admobErrorcodeUrl);
                super.notifyNativeAdFailed(2);
                break;
            case 3:
                Logger.info("Admob广告加载失败,  失败码 : ERROR_CODE_NO_FILL        " + errorCode + ",具体含义请参考:" + admobErrorcodeUrl);
                super.notifyNativeAdFailed(3);
                break;
            default:
                break;

        }
    }

    @RequiresPermission(value = Manifest.permission.INTERNET)
    public boolean loadAd() {
        try {
            // Reads the placement id under "placementid" and a Boolean under
            // RETURN_URLS_FOR_IMAGE_ASSETS; if that Boolean is null, unboxing it for the options
            // builder throws, which the catch reports as code 0.
            String admobPlacementId = (String) mExtras.get("placementid");
            Boolean isAdmobPortrait = (Boolean) mExtras.get(NativeAdKeys.RETURN_URLS_FOR_IMAGE_ASSETS);
            // Video assets start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setReturnUrlsForImageAssets(isAdmobPortrait)
                    .setVideoOptions(videoOptions)
                    .build();


            // Registers this object for both formats, so whichever format is served arrives in the
            // matching load callback.
            AdLoader adLoader = new AdLoader.Builder(mContext, admobPlacementId)
                    .forAppInstallAd(this)
                    .forContentAd(this)
                    .withNativeAdOptions(adOptions)
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            notifyNativeAdFailed(errorCode);
                            Logger.e("admob", "onAdFailedToLoad");
                        }

                        @Override
                        public void onAdOpened() {
                            Logger.e("admob", "onAdOpened");
                            // Opening the ad is reported as a click on this adapter.
                            notifyNativeAdClick(AdmobNativeAdapter.this);
                        }

                        @Override
                        public void onAdLoaded() {
                            // Only logged; the base class is notified from the format callbacks,
                            // which carry the ad itself.
                            Logger.e("admob", "onAdLoaded");
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Logger.e("admob", "onAdClosed");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            Logger.e("admob", "onAdLeftApplication");
                        }
                    })
                    .build();
            // Sends an empty AdRequest, without the targeting or test devices that AdmobAdapter
            // adds.
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Throwable t) {
            // Any Throwable during setup becomes failure code 0.
            notifyNativeAdFailed(0);
            Logger.logThrowable(t);
        }
        // Returns true even when setup failed; failures reach the base class through
        // notifyNativeAdFailed instead.
        return true;
    }

    @Override
    public boolean registerViewForInteraction(View obj) {
        // Binds only when the view type matches the ad format; with a mismatch or no ad, nothing
        // is bound and true is still returned.
        if (obj instanceof NativeContentAdView && mNativeAd instanceof NativeContentAd) {
            NativeContentAdView contentAdView = (NativeContentAdView) obj;
            contentAdView.setNativeAd((NativeContentAd) mNativeAd);
        } else if (obj instanceof NativeAppInstallAdView && mNativeAd instanceof NativeAppInstallAd) {
            NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) obj;
            appInstallAdView.setNativeAd((NativeAppInstallAd) mNativeAd);
        }
        return true;
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public Object getHawkNativeAd() {
        return mNativeAd;
    }

    @Override
    public HawkAdPlatform.NativePlatForms getPlatForm() {
        return HawkAdPlatform.NativePlatForms.ADMOB;
    }

    @Override
    public String getSdkName() {
        return HawkAdPlatform.NativePlatForms.ADMOB.name();
    }


    @Override
    public String generateDigits() {
        // Digests the headline plus a format marker: an app-install ad headlined "Sale" gives
        // digest("Sale1"), while a content ad with the same headline gives digest("Sale2"); with
        // no ad it returns null.
        return mNativeAd != null ?
                (mNativeAd instanceof NativeAppInstallAd ?
                        DigestEncoder.digest((String) ((NativeAppInstallAd) mNativeAd).getHeadline() + "1") :
                        DigestEncoder.digest((String) ((NativeContentAd) mNativeAd).getHeadline() + "2")) : null;
    }

    @Override
    public boolean isUseable() {
        //check  admob 是否有效.
        return (NativeAd.class != null);
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
        // The ad is stored before notifying, so listeners that call getHawkNativeAd during the
        // notification see it.
        mNativeAd = ad;
        notifyNativeAdLoaded(ad);
    }

    @Override
    public void onContentAdLoaded(NativeContentAd ad) {
        mNativeAd = ad;
        notifyNativeAdLoaded(ad);
    }

    @Override
    public void onDestroy() {
        // Destroys the stored ad through the destroy method of its own format.
        if (mNativeAd != null) {
            if (mNativeAd instanceof NativeContentAd) {
                ((NativeContentAd) mNativeAd).destroy();
            } else if (mNativeAd instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) mNativeAd).destroy();
            }
        }
    }
}
