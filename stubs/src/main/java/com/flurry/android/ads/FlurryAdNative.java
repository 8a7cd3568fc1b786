// Stand-in for the Flurry ad SDK: one plain native ad of an ad space (headline, summary, source,
// a placeholder image; no video).
package com.flurry.android.ads;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FlurryAdNative {
    private final Map<String, FlurryAdNativeAsset> assets = new HashMap<>();
    private View trackingView;

    /**
     * In this stub the assets are fixed at construction; Flurry fills them from an ad fetched from
     * its server.
     */
    public FlurryAdNative(Context context, String adSpace) {
        assets.put("headline", new FlurryAdNativeAsset("Flurry ad " + adSpace));
        assets.put("summary", new FlurryAdNativeAsset("A plain native ad."));
        assets.put("source", new FlurryAdNativeAsset("Flurry"));
        assets.put("secHqImage", new FlurryAdNativeAsset(null));
    }

    public void setTrackingView(View view) {
        trackingView = view;
    }

    public boolean isVideoAd() {
        return false;
    }

    public FlurryAdNativeAsset getAsset(String name) {
        return assets.get(name);
    }
}
