// Stand-in for Google Mobile Ads (AdMob): an app-install native ad.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeAppInstallAd extends NativeAd {

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction,
                              AdListener adListener) {
        super(headline, body, callToAction, adListener);
    }

    public Image getIcon() {
        return image;
    }

    /**
     * Price, store and star rating are always null here, while a real ad may carry them.
     */
    public CharSequence getPrice() {
        return null;
    }

    public CharSequence getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
