// Stand-in for Google Mobile Ads (AdMob): loads one plain native ad, app-install when that format
// is asked for, else content.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public final class AdLoader {
    private final Builder builder;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * The request is ignored and nothing goes over the network: one fixed ad is posted to the main
     * thread, and when both formats were asked for, the install listener always wins, while the
     * real SDK may serve either format.
     */
    public void loadAd(AdRequest request) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                Builder b = builder;
                if (StandIn.isEmpty(b.adUnitId)) {
                    if (b.adListener != null) {
                        b.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                } else if (b.installListener != null) {
                    b.installListener.onAppInstallAdLoaded(new NativeAppInstallAd(
                            "AdMob app " + b.adUnitId, "A plain app-install ad.", "Install", b.adListener));
                } else if (b.contentListener != null) {
                    b.contentListener.onContentAdLoaded(new NativeContentAd(
                            "AdMob " + b.adUnitId, "A plain content ad.", "Open", b.adListener));
                }
            }
        });
    }

    public static final class Builder {
        final String adUnitId;
        NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
        NativeContentAd.OnContentAdLoadedListener contentListener;
        AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            installListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        /**
         * Ignored here, so the options have no effect on the ad that loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
