// Stand-in for the DU ad SDK: loads one plain native ad (title, text, a placeholder image URL).
// A placement id must be positive. A click on a registered view goes to onClick.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class DuNativeAd {
    /** The placeholder image: a framework drawable. */
    static final String IMAGE_URL = "android.resource://android/drawable/sym_def_app_icon";
    private final int placementId;
    private DuAdListener listener;
    private boolean loaded;
    private List<View> registered = Collections.emptyList();

    public DuNativeAd(Context context, int placementId) {
        this.placementId = placementId;
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    /**
     * In this stub load contacts no server. The posted result depends only on placementId > 0, and
     * the getters return fixed text, whereas the DU SDK requests the ad over the network.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = placementId > 0;
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded(DuNativeAd.this);
                } else {
                    listener.onError(DuNativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE));
                }
            }
        });
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        registered = clickableViews;
        for (View v : clickableViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(DuNativeAd.this);
                    }
                }
            });
        }
    }

    public void unregisterView() {
        for (View v : registered) {
            v.setOnClickListener(null);
        }
        registered = Collections.emptyList();
    }

    public void destory() {
        unregisterView();
        loaded = false;
    }

    public String getTitle() {
        return loaded ? "DU ad " + placementId : null;
    }

    public String getShortDesc() {
        return loaded ? "A plain native ad." : null;
    }

    public String getCallToAction() {
        return loaded ? "Get" : null;
    }

    public String getIconUrl() {
        return loaded ? IMAGE_URL : null;
    }

    public String getImageUrl() {
        return getIconUrl();
    }
}
