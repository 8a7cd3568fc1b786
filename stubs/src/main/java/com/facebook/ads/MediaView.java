// Stand-in for Facebook Audience Network: shows the native ad's image.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MediaView extends ImageView {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub shows the ad icon; Audience Network's MediaView shows the cover image or video.
     */
    public void setNativeAd(NativeAd ad) {
        NativeAd.Image image = ad.getAdIcon();
        if (image != null) {
            NativeAd.downloadAndDisplayImage(image, this);
        }
    }
}
