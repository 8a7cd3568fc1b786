/*
 * Immutable holder of one image URL; HawkNativeAd loads it into an ImageView through Glide.
 */
package com.zalvilor.android.adsdk.ads.entity;

/**
 * An image of the mediator's own native ad, by URL.
 */
public class Image {
    private final String url;

    public Image(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
