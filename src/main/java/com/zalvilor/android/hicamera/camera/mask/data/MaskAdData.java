/*
 * Decides whether the mask preview shows an ad, using a cloud-set type and condition kept in
 * shared preferences. loadPreViewAdCloudData fetches the cached splash-ad response off the calling
 * thread, stores the mask preview fields, and then posts AD_APPEND to the given handler.
 * isPreViewShowAd reads those stored values and compares them with the device ANDROID_ID. It uses
 * the defaults until a fetch has stored something.
 */
package com.zalvilor.android.hicamera.camera.mask.data;

import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.utils.ThreadUtils;
import com.zalvilor.android.hicamera.bean.SplashScreenAdResponseBean;
import com.zalvilor.android.hicamera.content.SplashAdRequester;
import com.zalvilor.android.hicamera.share.SharePreferenceHelper;
import com.ralsadex.framework.log.LogUtils;

import java.util.Arrays;

public class MaskAdData {
    /***
     * 云控值 更改广告展示条件
     * 0 不展现广告
     * 1 展现广告
     * 其他 android_id 末位在条件列表中时展现
     * */
    public static final int AD_APPEND = 110;

    /**
     * An empty or null type is ignored, so an empty cloud value can never clear a type stored
     * earlier.
     */
    public static void setPreViewAdCloudType(String type) {
        if (!TextUtils.isEmpty(type)) {
            SharePreferenceHelper.putString(HiApplication.getAppContext(), "ad_maskpreview_type", type);
        }
    }

    public static void setPreViewAdCloudData(String data) {
        if (!TextUtils.isEmpty(data)) {
            SharePreferenceHelper.putString(HiApplication.getAppContext(), "ad_maskpreview_condition", data);
        }
    }

    /**
     * The default "1" means the ad is shown before any cloud value has been stored.
     */
    public static String getPreViewAdCloudType() {
        return SharePreferenceHelper.getString(HiApplication.getAppContext(), "ad_maskpreview_type", "1");
    }

    public static String getPreViewAdCloudData() {
        return SharePreferenceHelper.getString(HiApplication.getAppContext(), "ad_maskpreview_condition", "");
    }

    /**
     * The handler gets AD_APPEND 5000 ms after the values are stored, but only when the response
     * contains a maskPicView. A missing or empty response leaves the stored values alone and sends
     * no message.
     */
    public static void loadPreViewAdCloudData(final Handler pendingHandler) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                /**
                 * 开启新线程获取云控配置
                 */

                SplashScreenAdResponseBean responseBean = SplashAdRequester.fetchSplashAdCached();
                if (responseBean != null && responseBean.data != null && responseBean.data.advertise != null
                        && responseBean.data.advertise.maskPicView != null) {
                    if (responseBean.data.advertise.maskPicView.adShowType != null) {
                        String adShowType = responseBean.data.advertise.maskPicView.adShowType;
                        // Values are trimmed before they are stored, so " 0 " is saved as "0" and
                        // then matched by isPreViewShowAd.
                        setPreViewAdCloudType(adShowType.trim());
                    }
                    if (responseBean.data.advertise.maskPicView.adShowCondition != null) {
                        String adShowCondition = responseBean.data.advertise.maskPicView.adShowCondition;
                        setPreViewAdCloudData(adShowCondition.trim());
                    }
                    if (pendingHandler != null) {
                        pendingHandler.sendEmptyMessageDelayed(AD_APPEND, 5 * 1000);
                    }
                }
            }
        });
    }

    public static boolean isPreViewShowAd() {
        boolean isShowAd = false;
        try {
            String androidId = Settings.Secure.getString(HiApplication.getAppContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            String adType = getPreViewAdCloudType();
            String adData = getPreViewAdCloudData();
            // A type that is empty or "0" hides the ad, "1" shows it, and any other value falls
            // through to the suffix test on the stored condition list.
            if (TextUtils.isEmpty(adType) || "0".equalsIgnoreCase(adType)) {
                //为空或0的时候
                isShowAd = false;
            } else if ("1".equalsIgnoreCase(adType)) {
                isShowAd = true;
            } else {
                if (!TextUtils.isEmpty(adData)) {
                    String dataTemp[] = adData.split(",");
                    if (null != dataTemp && dataTemp.length > 0 && !TextUtils.isEmpty(androidId)) {
                        // The last character of ANDROID_ID is lowercased and matched exactly
                        // against the comma-split entries, which are not trimmed or lowercased.
                        // For example, with the condition "a,3", an id ending in "A" shows the ad
                        // and an id ending in "7" does not.
                        String suffix = androidId.substring(androidId.length() - 1, androidId.length());
                        isShowAd = Arrays.asList(dataTemp).contains(suffix.toLowerCase());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception leaves isShowAd false, so a failure hides the ad.
            if (LogUtils.isDebug())
                LogUtils.error(e);
        }
        return isShowAd;
    }
}
