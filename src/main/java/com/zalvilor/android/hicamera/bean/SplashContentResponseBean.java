/*
 * The kept response model for the splash screen: a code string plus a nested Data object. Data's
 * fields are private and exposed only through getters. With no setters, they can be filled only by
 * field access, not through setter calls.
 */
package com.zalvilor.android.hicamera.bean;

import android.support.annotation.Keep;

/**
 * Answer of GET /api/v1/splashScreen: the splash campaign, all values as text.
 */
@Keep
public class SplashContentResponseBean {
    public String code;
    public Data data;

    @Keep
    public static class Data {
        /**
         * Times, counts and the skip switch all arrive as text, so each caller has to parse them
         * and handle null or non-numeric values itself.
         */
        private String updateTime;
        private String url;
        private String skipUrl;
        private String pageId;
        private String startTime;
        private String endTime;
        private String clickTimes;
        private String displayTimes;
        private String firstDisplayTime;
        private String displayTime;
        private String skipDisplaySwitch;

        public String getUpdateTime() {
            return updateTime;
        }

        public String getUrl() {
            return url;
        }

        public String getSkipUrl() {
            return skipUrl;
        }

        public String getPageId() {
            return pageId;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getClickTimes() {
            return clickTimes;
        }

        public String getDisplayTimes() {
            return displayTimes;
        }

        public String getFirstDisplayTime() {
            return firstDisplayTime;
        }

        public String getDisplayTime() {
            return displayTime;
        }

        public String getSkipDisplaySwitch() {
            return skipDisplaySwitch;
        }
    }
}
