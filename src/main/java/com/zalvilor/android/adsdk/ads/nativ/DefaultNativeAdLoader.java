/*
 * Serves a house ad read from the unit's "default" object in the static config rather than from a
 * network. The load is synchronous, so the listener hears loaded or failed before loadAd returns.
 * The click handler reads the current ad data at click time. So a view registered before a load
 * starts working once that load succeeds.
 */
package com.zalvilor.android.adsdk.ads.nativ;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.zalvilor.android.adsdk.ads.config.AdConfig;
import com.zalvilor.android.adsdk.ads.entity.Image;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import com.zalvilor.android.adsdk.ads.mediator.common.MediatorUtils;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Loads a unit's default ad from the config: {"unitId": {"default": {"title", "description",
 * "cta", "icon", "image", "url"}}}. A registered view opens the URL on click.
 */
public class DefaultNativeAdLoader {
    private final String mUnitId;
    private HkNativeAdListener mListener;
    private NativeAdData mNativeAdData;
    private View mView;

    /**
     * The context is not kept; clicks start the activity from the clicked view's own context.
     */
    public DefaultNativeAdLoader(Context context, String unitId) {
        this.mUnitId = unitId;
    }

    public void registerNativeListener(HkNativeAdListener listener) {
        this.mListener = listener;
    }

    /** A non-null view or listener is registered before the load. */
    public void loadAd(Context context, HawkAdRequest request, View view, HkNativeAdListener listener) {
        if (listener != null) {
            registerNativeListener(listener);
        }
        if (view != null) {
            registerNativeAdview(view);
        }
        JSONObject unit = MediatorUtils.toJsonObject(MediatorUtils.getValue(MediatorUtils.toJsonObject(AdConfig.configJson), mUnitId));
        JSONObject ad = unit == null ? null : unit.optJSONObject("default");
        // A missing config, unit or default object all fail with NO_PLATFORM. Earlier data is
        // cleared, so clicks stop opening the old URL.
        if (ad == null) {
            mNativeAdData = null;
            if (mListener != null) {
                mListener.onNativeAdFailed(NativeAdKeys.NO_PLATFORM);
            }
            return;
        }
        // optString gives empty text for missing keys, so each list holds exactly one Image whose
        // URL may be empty.
        mNativeAdData = new NativeAdData(ad.optString("title"), ad.optString("description"), ad.optString("cta"),
                Collections.singletonList(new Image(ad.optString("icon"))),
                Collections.singletonList(new Image(ad.optString("image"))), ad.optString("url"));
        if (mListener != null) {
            mListener.onNativeAdLoaded(mNativeAdData);
        }
    }

    public void registerNativeAdview(View view) {
        mView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If there is no url, the click does nothing and no click event is sent.
                if (mNativeAdData == null || TextUtils.isEmpty(mNativeAdData.clickUrl)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mNativeAdData.clickUrl));
                // NEW_TASK lets a context that is not an activity start the viewer.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
    }

    public NativeAdData getNativeAdData() {
        return mNativeAdData;
    }

    public void unregisterView() {
        if (mView != null) {
            // Only the click handler is removed; the loaded data stays readable through
            // getNativeAdData.
            mView.setOnClickListener(null);
            mView = null;
        }
    }
}
