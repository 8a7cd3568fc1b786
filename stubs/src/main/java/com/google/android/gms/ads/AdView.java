// Stand-in for Google Mobile Ads (AdMob): a banner view that shows one plain text ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setVisibility(GONE);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth(Math.round(adSize.width * density));
        setMinHeight(Math.round(adSize.height * density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored here, and with no listener nothing changes. A missing ad unit id is
     * reported as a load failure, where the real AdView throws IllegalStateException if the id or
     * size is unset.
     */
    public void loadAd(AdRequest request) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (StandIn.isEmpty(adUnitId)) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                setText("AdMob ad " + adUnitId);
                setBackgroundDrawable(StandIn.image());
                setVisibility(VISIBLE);
                adListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        setVisibility(GONE);
    }

    public void pause() {
    }

    public void resume() {
    }
}
