/*
 * The kept nested model of the cloud ad response: data holds advertise, which holds one AdSwitch
 * for the splash screen and one for the mask picture view.
 */
package com.zalvilor.android.hicamera.bean;

import android.support.annotation.Keep;

/**
 * Answer of the cloud ad switches (splashScreen and maskPicView): adShowType "0" none, "1" all
 * devices, else the devices whose ANDROID_ID ends in one of the characters of adShowCondition.
 */
@Keep
public class SplashScreenAdResponseBean {
    public String code;
    public Data data;

    @Keep
    public static class Data {
        /**
         * Any level may be null when the response leaves it out.
         */
        public Advertise advertise;
    }

    @Keep
    public static class Advertise {
        public AdSwitch splashScreen;
        public AdSwitch maskPicView;
    }

    @Keep
    public static class AdSwitch {
        public String adShowType;
        public String adShowCondition;
    }
}
