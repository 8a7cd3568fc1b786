// Stand-in for the DU ad SDK: a banner that shows one plain text ad.
package com.duapps.ad.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class BannerAdView extends TextView {
    private final int placementId;
    private BannerListener listener;

    public BannerAdView(Context context, int placementId, int count, BannerListener listener) {
        super(context);
        this.placementId = placementId;
        this.listener = listener;
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void setBgStyle(BannerStyle style) {
        setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xB4));
        setTextColor(Color.WHITE);
    }

    public void setCloseStyle(BannerCloseStyle style) {
    }

    /**
     * This stub makes no request: a positive placementId just shows fixed text, whereas the DU SDK
     * fetches a banner ad.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId > 0) {
                    setText("DU ad " + placementId);
                    setVisibility(VISIBLE);
                    listener.onAdLoaded();
                } else {
                    listener.onError("no fill");
                }
            }
        });
    }

    public void onDestory() {
        listener = null;
        setVisibility(GONE);
    }
}
