/*
 * Implements the Facebook AdListener with four empty callbacks, so an ad given this listener has
 * its errors, loads, clicks and impressions ignored.
 */
package com.zalvilor.android.adsdk.ads.mediator.implAdapter.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

public class FaceBookEventForwarder implements AdListener {


    @Override
    public void onError(Ad ad, AdError error) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
