// Stand-in for Google Mobile Ads (AdMob): a content native ad.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeContentAd extends NativeAd {

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction,
                           AdListener adListener) {
        super(headline, body, callToAction, adListener);
    }

    /**
     * Returns the headline here, not a separate advertiser name.
     */
    public CharSequence getAdvertiser() {
        return headline;
    }

    public Image getLogo() {
        return image;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
