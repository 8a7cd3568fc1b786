/*
 * Wraps a native ad unit behind one of two managers, chosen once at construction: a
 * NativeAdPairingManager when the unit's config entry has requestMode 2, otherwise a NativeAdKeys.
 * Each public call checks isPairingMode and forwards to whichever manager exists. If construction
 * got a null context or an empty unit id, neither manager exists, so calls do nothing and getAd
 * returns null. Loads are posted to one background handler thread shared by all instances, so they
 * run one after another off the caller's thread. newInstance validates arguments by throwing
 * rather than logging.
 */
package com.zalvilor.android.adsdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;

import com.zalvilor.android.adsdk.ads.config.AdConfig;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.common.MediatorUtils;
import com.zalvilor.android.adsdk.ads.nativ.NativeAdKeys;
import com.zalvilor.android.adsdk.ads.nativ.NativeAdPairingManager;
import com.zalvilor.android.adsdk.ads.util.Logger;
import com.zalvilor.android.adsdk.ads.util.ParamUtils;

public class HKNativeAd {

    /**
     * 标识是否通过工厂方法来构造对象的
     */
    private static boolean isTrueConstruce = false;

    /**
     * Static, so a single thread named "realtime ad" is started when the class is first loaded and
     * serves the loads of every instance.
     */
    private static Handler sHandler = null;
    static {
        HandlerThread thread = new HandlerThread("realtime ad");
        thread.start();
        sHandler = new Handler(thread.getLooper());
    }

    private NativeAdPairingManager mNativeAdPairingManager;
    private NativeAdKeys mNativeAdManagerInternal;
    private Context mContext;
    /**
     * Fixed in init; later calls branch on it, so only the matching manager field is ever
     * assigned.
     */
    private boolean isPairingMode = false;//是否以配对的模式

    /**
     * Kept here as well so the load task can report a failure itself when forwarding throws.
     */
    private HkNativeAdListener mHkNativeAdListener;

    /**
     * Leaves every field at its default and skips init, so a subclass gets behaviour only from the
     * public methods it overrides.
     */
    protected HKNativeAd() {

    }

    /**
     * 此方法被废弃了，请用newInstance工厂来构造
     */
    @Deprecated
    public HKNativeAd(Context context, String unitid) {
        init(context, unitid);
    }

    private void init(Context context, String unitid) {

        // The static flag is true only while newInstance runs its constructor call, so using the
        // deprecated constructor directly is what triggers this warning.
        if (!isTrueConstruce) {
            Logger.warn("注意：-> 在以后的sdk版本中，将会使用{ HKNativeAd.newInstance(context,unid);}工厂方法,代替new HKNativeAd(context,unid)来构造对象。如情况允许，请尽快修改代码");
        }

        if (context == null) {
            Logger.warn("param error : %s", "context can not be null");
        } else if (ParamUtils.isEmpty(unitid)) {
            Logger.warn("param error : %s", "unitId can not be null or empty");
        } else {
            this.mContext = context;
            // Anything other than a readable requestMode of 2 leaves isPairingMode false,
            // including a missing config or a parse error caught below, so NativeAdKeys is the
            // default path.
            if (!TextUtils.isEmpty(AdConfig.configJson)) {
                try {
                    // request mode 2 of this unit's config selects the pairing manager
                    if(MediatorUtils.getInt(MediatorUtils.toJsonObject(MediatorUtils.getValue(MediatorUtils.toJsonObject(AdConfig.configJson) , unitid)) ,"requestMode") == 2){ isPairingMode = true;}

                } catch (Throwable e) {
                    Logger.logException(e);
                }
            }
            if (isPairingMode) {
                mNativeAdPairingManager = new NativeAdPairingManager(context, unitid);
            } else {
                mNativeAdManagerInternal = new NativeAdKeys(context, unitid);
            }
        }
    }

    /**
     * native ad工厂方法
     */
    public static HKNativeAd newInstance(Context context, String unitid) {

        if (context == null) {
            throw new IllegalArgumentException("param error ,context can not be null");
        } else if (ParamUtils.isEmpty(unitid)) {
            throw new IllegalArgumentException("param error ,unitId can not be null");
        }
        // Setting the flag around the constructor call silences the warning in init; resetting it
        // right after keeps later direct constructions warning.
        isTrueConstruce = true;
        HKNativeAd nativeAd = new HKNativeAd(context, unitid);
        isTrueConstruce = false;

        return nativeAd;
    }


    /**
     * 广告加载回调监听
     */

    public void setNativeAdListener(HkNativeAdListener listener) {
        // Stored even when null, but only a non-null listener is forwarded, so passing null leaves
        // the manager's listener untouched by this call.
        this.mHkNativeAdListener = listener;
        try {
            if (isPairingMode) {
                if (listener != null && mNativeAdPairingManager != null) {
                    mNativeAdPairingManager.setNativeAdListener(listener);
                }
            } else {
                if (listener != null && mNativeAdManagerInternal != null) {
                    mNativeAdManagerInternal.setNativeAdListener(listener);
                }
            }
        } catch (Throwable e) {
            Logger.reportException(e);
        }
    }




    /*********************************publick method************************************/

    public void loadAd() {
        loadAd(null);
    }

    /**
     * anotherPlatform reaches only the NativeAdKeys path; the pairing manager's load takes just
     * the request.
     */
    public void loadAd(final HawkAdRequest adRequest,final boolean anotherPlatform){
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPairingMode) {
                        if (mNativeAdPairingManager != null && mContext != null) {
                            mNativeAdPairingManager.loadAd(adRequest);
                        } else {
                            Logger.warn("param error : %s", "context or unitId can not be null");
                        }
                    } else {
                        if (mNativeAdManagerInternal != null && mContext != null) {
                            mNativeAdManagerInternal.loadAd(adRequest,anotherPlatform);
                        } else {
                            Logger.warn("param error : %s", "context or unitId can not be null");
                        }
                    }
                } catch (Throwable e) {
                    // This runs on the handler thread, so the failure callback with code 5 is
                    // delivered on that thread too.
                    Logger.reportException(e);
                    if (mHkNativeAdListener != null) {
                        mHkNativeAdListener.onNativeAdFailed(5);
                    }
                }
            }
        };
        // Returns at once; the task runs later on the shared thread, in posting order with loads
        // from other instances.
        sHandler.post(loadTask);
    }

    /**
     * 带查询条件的广告加载
     * @param adRequest
     */
    public void loadAd(final HawkAdRequest adRequest) {
        loadAd(adRequest,false);
    }

    public Object getAd() {
        try {
            if (isPairingMode) {
                if (mNativeAdPairingManager != null) {
                    return mNativeAdPairingManager.getAd();
                }
            } else {
                if (mNativeAdManagerInternal != null) {
                    return mNativeAdManagerInternal.getAd();
                }
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
        return null;
    }

    public void unregisterView() {
        try {
            if (isPairingMode) {
                if (mNativeAdPairingManager != null) {
                    mNativeAdPairingManager.unregisterView();
                }
            } else {
                if (mNativeAdManagerInternal != null) {
                    mNativeAdManagerInternal.unregisterView();
                }
            }
        } catch (Throwable e) {
            Logger.reportException(e);
        }
    }

    public void registerViewForInteraction(View view) {
        try {
            if (isPairingMode) {
                if (mNativeAdPairingManager != null) {
                    mNativeAdPairingManager.registerViewForInteraction(view);
                }
            } else {
                if (mNativeAdManagerInternal != null) {
                    mNativeAdManagerInternal.registerViewForInteraction(view);
                }
            }
        } catch (Throwable e) {
            Logger.reportException(e);
        }
    }

    /**
     * Derived from getAd, so it also returns false when the manager is missing or when getAd
     * catches an exception.
     */
    public boolean isLoaded() {
        return getAd() != null;
    }

    /**
     * 广告销毁，在相应生命周期调用
     */
    public void destory() {
        // Unlike the other forwarding methods this has no try/catch, so an exception from the
        // manager's destroy reaches the caller.
        if (isPairingMode) {
            if (mNativeAdPairingManager != null) {
                mNativeAdPairingManager.destroy();
            }
        } else {
            if (mNativeAdManagerInternal != null) {
                mNativeAdManagerInternal.destroy();
            }
        }
    }

}
