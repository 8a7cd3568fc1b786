/*
 * Adapts Google AdListener callbacks to a HawkAdapterListener, naming the adapter given at
 * construction as the source of every event. AdmobAdapter uses it for banners, and each callback
 * does nothing when the listener is null.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.zalvilor.android.adsdk.ads.util.Logger;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapter;
import com.zalvilor.android.adsdk.ads.mediator.iadapter.HawkAdapterListener;

public class AdmobEventForwarder<T extends HawkAdapter> extends AdListener {
    private T mAdapter;
    private HawkAdapterListener mHkAdListener;
    /**
     * Reference text appended to each failure log line below.
     */
    private String admobErrorcodeUrl = "https://firebase.google.com/docs/admob/android/ad-events?hl=zh-CN#onadfailedtoload此网站需翻墙";

    public AdmobEventForwarder(HawkAdapterListener<T> adListener, T mAdapter) {
        this.mHkAdListener = adListener;
        this.mAdapter = mAdapter;
    }

    @Override
    public void onAdClosed() {
        if(mHkAdListener !=null){
            mHkAdListener.onAdClosed(mAdapter);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Logger.e("AdmobEventForwarder","onAdFailedToLoad() >>>>>  errorCode >>>>>>>>    ="+errorCode);
        if(mHkAdListener !=null){
            // Each known AdMob code is logged with its constant name and forwarded under the same
            // number, e.g. ERROR_CODE_NO_FILL (3) becomes onAdFailedToLoad(adapter, 3); other
            // codes are logged once and not forwarded.
            switch (errorCode){
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    Logger.info("Admob广告加载失败,  失败码 : ERROR_CODE_INTERNAL_ERROR    " + errorCode + "具体含义请参考:"+admobErrorcodeUrl);
                    mHkAdListener.onAdFailedToLoad(mAdapter, 0);
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    Logger.info("Admob广告加载失败,  失败码 : ERROR_CODE_INVALID_REQUEST    " + errorCode + "具体含义请参考:"+admobErrorcodeUrl);
                    mHkAdListener.onAdFailedToLoad(mAdapter, 1);
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    Logger.info("Admob广告加载失败,  失败码 : ERROR_CODE_NETWORK_ERROR    " + errorCode + "具体含义请参考:"+admobErrorcodeUrl);
                    mHkAdListener.onAdFailedToLoad(mAdapter, 2);
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    Logger.info("Admob广告加载失败,  失败码 : ERROR_CODE_NO_FILL    " + errorCode + "具体含义请参考:"+admobErrorcodeUrl);
                    mHkAdListener.onAdFailedToLoad(mAdapter, 3);
                    break;
                default:
                    break;

            }
        }

    }

    @Override
    public void onAdLeftApplication() {
        if(mHkAdListener !=null){
            mHkAdListener.onAdClicked(mAdapter);
        }
    }

    @Override
    public void onAdOpened() {
        if(mHkAdListener !=null){
            mHkAdListener.onAdOpened(mAdapter);
        }
    }

    @Override
    public void onAdLoaded() {
        if(mHkAdListener !=null){
            mHkAdListener.onAdLoaded(mAdapter);
        }
    }
}
