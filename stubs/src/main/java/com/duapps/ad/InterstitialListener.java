// Stand-in for the DU ad SDK: interstitial callbacks.
package com.duapps.ad;

public interface InterstitialListener {
    void onAdReceive();

    void onAdFail(int errorCode);

    void onAdPresent();

    void onAdDismissed();

    void onAdClicked();
}
