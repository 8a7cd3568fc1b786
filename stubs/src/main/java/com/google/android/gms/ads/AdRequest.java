// Stand-in for Google Mobile Ads (AdMob): an ad request. The stand-in keeps no targeting.
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    /**
     * Every setter here drops its argument and build() returns an empty request, while the real
     * builder keeps the targeting and test devices for the ad call.
     */
    public static final class Builder {
        public Builder setLocation(Location location) {
            return this;
        }

        public Builder setRequestAgent(String agent) {
            return this;
        }

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public Builder setGender(int gender) {
            return this;
        }

        public Builder setIsDesignedForFamilies(boolean forFamilies) {
            return this;
        }

        public Builder setContentUrl(String url) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
