// Stand-in for Google Mobile Ads (AdMob): the view of a native ad. It holds the asset views;
// setNativeAd makes the call to action report clicks to the ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View bodyView;
    private View callToActionView;
    private View imageView;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public View getImageView() {
        return imageView;
    }

    /**
     * Ignored here, so no media view is registered with the ad.
     */
    public void setMediaView(MediaView mediaView) {
    }

    /**
     * Only the call-to-action view reports clicks here, and only if it was set before this call;
     * the real view counts clicks on every registered asset view.
     */
    public void setNativeAd(final NativeAd ad) {
        if (callToActionView != null) {
            callToActionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.performClick();
                }
            });
        }
    }
}
