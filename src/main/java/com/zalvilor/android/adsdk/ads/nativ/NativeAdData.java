/*
 * Adds the click URL to a house ad. The field is package-private, so code in this package, such as
 * DefaultNativeAdLoader's click handler, reads it directly.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import com.zalvilor.android.adsdk.ads.entity.Image;

import java.util.List;

/**
 * The default (house) native ad of a unit, with the URL its click opens.
 */
public class NativeAdData extends HawkNativeAd {
    final String clickUrl;

    public NativeAdData(String title, String description, String callToAction, List<Image> icons,
                        List<Image> images, String clickUrl) {
        super(title, description, callToAction, icons, images);
        this.clickUrl = clickUrl;
    }
}
