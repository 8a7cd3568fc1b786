/*
 * A plain value object holding a native ad's texts and image lists. A static helper loads an Image
 * into an ImageView through Glide.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvilor.android.adsdk.ads.entity.Image;

import java.util.List;

/**
 * The mediator's own native ad: texts and images by URL.
 */
public class HawkNativeAd {
    private final String title;
    private final String description;
    private final String callToAction;
    /**
     * The lists are kept as given; DefaultNativeAdLoader passes one-element lists built with
     * Collections.singletonList.
     */
    private final List<Image> icons;
    private final List<Image> images;

    public HawkNativeAd(String title, String description, String callToAction, List<Image> icons, List<Image> images) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.icons = icons;
        this.images = images;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdDescription() {
        return description;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public List<Image> getAdIcons() {
        return icons;
    }

    public List<Image> getAdImages() {
        return images;
    }

    public static void downloadAndDisplayImage(Context context, Image image, ImageView imageView) {
        // A null image or a null URL leaves the view unchanged, while an empty URL is still handed
        // to Glide.
        if (image != null && image.getUrl() != null) {
            // Glide loads the image in the background and sets it on the view when it is ready.
            Glide.with(context).load(image.getUrl()).into(imageView);
        }
    }
}
