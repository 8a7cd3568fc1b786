// Stand-in for the DU ad SDK: banner callbacks.
package com.duapps.ad.banner;

public interface BannerListener {
    void onAdLoaded();

    void onError(String msg);
}
