// Stand-in for the myTarget SDK: one plain promo banner (title, text, placeholder images).
package com.my.target.nativeads.banners;

import android.graphics.Color;

import com.my.target.common.models.ImageData;

public class NativePromoBanner {
    private final String title;
    private final String description;
    private final ImageData image = new ImageData(Color.rgb(0xBF, 0x3F, 0x3F));

    public NativePromoBanner(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCtaText() {
        return "Open";
    }

    /**
     * The icon and the main image are the same placeholder here, and the call to action is always
     * Open.
     */
    public ImageData getIcon() {
        return image;
    }

    public ImageData getImage() {
        return image;
    }
}
