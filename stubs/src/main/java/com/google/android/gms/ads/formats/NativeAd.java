// Stand-in for Google Mobile Ads (AdMob): base of the native ad formats. A plain ad holds a
// headline, a body, a call to action and one placeholder image; a click on its view goes to the
// loader's AdListener as the real SDK reports it (opened, then left the app).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.StandIn;
import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public abstract class NativeAd {
    final CharSequence headline;
    final CharSequence body;
    final CharSequence callToAction;
    final Image image = new Image(StandIn.image());
    private final AdListener adListener;
    private final VideoController videoController = new VideoController();

    NativeAd(CharSequence headline, CharSequence body, CharSequence callToAction, AdListener adListener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.adListener = adListener;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    /**
     * Always the one placeholder image here; a real ad lists all its image assets.
     */
    public List<Image> getImages() {
        return Collections.singletonList(image);
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void destroy() {
    }

    void performClick() {
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdLeftApplication();
        }
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        /**
         * Always null here; the real image gives the asset's URI.
         */
        public Uri getUri() {
            return null;
        }
    }
}
