/*
 * Turns a loaded native ad into a ready view by checking which network's ad object
 * HKNativeAd.getAd returned and filling a matching layout. For AdMob app-install, AdMob content
 * and MoPub ads, the finished view goes back to the HKNativeAd through unregisterView and then
 * registerViewForInteraction. For Facebook and Du ads, the binder registers the view and a list of
 * clickable children directly with the network's ad object. The bind helpers read their layout
 * from the inflatedView field, so bindAd must assign it before calling them, and a binder keeps
 * only the last view it built.
 */
package com.zalvilor.android.nativead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.hicamera.R;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdViewBinder {

    public static View createView(Context context,HKNativeAd nativeAd) {
        // Returns null before creating a binder when no ad is held; isLoaded and getAd are
        // separate calls, so the binder receives whatever getAd returns at that moment.
        if (!nativeAd.isLoaded()) {
            return null;
        }

        NativeAdViewBinder binder = new NativeAdViewBinder(context);
        return binder.bindAd(nativeAd.getAd(),nativeAd);
    }

    protected View inflatedView;
    protected final Context context;


    public NativeAdViewBinder(Context context) {
        this.context = context;
    }

    public View bindAd(Object ad,HKNativeAd hkNativeAd) {
        // Collects the views each helper wants clickable; only the Facebook and Du branches pass
        // the list on to the ad network.
        List<View> clickableViews = new ArrayList<>();
        if (ad instanceof NativeAppInstallAd) {
            // The root of this layout must be a NativeAppInstallAdView, since the next line casts
            // it to that type.
            inflatedView = View.inflate(context,R.layout.lyt_native_ad_layout_install_banner,null);
            bindInstallAdAssets((NativeAppInstallAd) ad, (NativeAppInstallAdView) inflatedView,clickableViews);
            // Clears the previous registration before registering the new view, the same order the
            // content and MoPub branches use.
            hkNativeAd.unregisterView();
            hkNativeAd.registerViewForInteraction(inflatedView);
        } else if (ad instanceof NativeContentAd) {
            inflatedView = View.inflate(context,R.layout.lyt_admob_native_ad_content_banner,null);
            // The content ad view sits inside the inflated root, so it is looked up by id and
            // detached; Android does not let a view that has a parent be added to another
            // container.
            inflatedView = inflatedView.findViewById(R.id.admob_native_content_adview);
            if (inflatedView.getParent() instanceof ViewGroup) {
                ((ViewGroup) inflatedView.getParent()).removeView(inflatedView);
            }
            bindContentAdAssets((NativeContentAd) ad, (NativeContentAdView) inflatedView, clickableViews);
            hkNativeAd.unregisterView();
            hkNativeAd.registerViewForInteraction(inflatedView);
        } else if (ad instanceof NativeAd){
            inflatedView = View.inflate(context, R.layout.lyt_facebook_native_ad_banner, null);
            bindFacebookAssets((NativeAd) ad,clickableViews);
            trackFacebookView((NativeAd) ad, inflatedView, clickableViews);

        } else if (ad instanceof com.mopub.nativeads.NativeAd) {
            com.mopub.nativeads.NativeAd mpNativeAd = (com.mopub.nativeads.NativeAd) ad;
            // MoPub builds its own view, so no layout from this app is inflated; prepare is called
            // on that view before renderAdView fills it.
            View adView = mpNativeAd.createAdView(context, null);
            mpNativeAd.prepare(adView);
            mpNativeAd.renderAdView(adView);
            inflatedView = adView;
            hkNativeAd.unregisterView();
            hkNativeAd.registerViewForInteraction(inflatedView);
        } else if (ad instanceof DuNativeAd) {
            inflatedView = View.inflate(context, R.layout.lyt_baidu_native_ad_banner, null);
            bindBaiduAssets((DuNativeAd) ad, clickableViews);
            trackBaiduView((DuNativeAd) ad, inflatedView, clickableViews);

        }

        // For an unrecognised ad type no branch runs and the field's previous value is returned,
        // which is null for a binder fresh from createView.
        return inflatedView;
    }

    private void trackFacebookView(NativeAd ad, View inflatedView, List<View> clickableViews) {
        try {
            // Registration is skipped when nothing was collected; bindFacebookAssets always adds
            // the call-to-action button, so the list arrives here non-empty.
            if (ad != null && !CollectionUtils.isEmpty(clickableViews) && inflatedView != null) {
                ad.unregisterView();
                ad.registerViewForInteraction(inflatedView, clickableViews);
            }
        } catch (Exception e) {
            // Exceptions are swallowed, and they are logged only when LogUtils is enabled.
            if (LogUtils.isEnabled()) {
                LogUtils.logException(e);
            }
        }
    }

    private void trackBaiduView(DuNativeAd ad, View inflatedView, List<View> clickableViews) {
        try {
            if (ad != null && !CollectionUtils.isEmpty(clickableViews) && inflatedView != null) {
                ad.unregisterView();
                ad.registerViewForInteraction(inflatedView, clickableViews);
            }
        } catch (Exception e) {
            if (LogUtils.isEnabled()) {
                LogUtils.logException(e);
            }
        }
    }

    private void bindBaiduAssets(DuNativeAd nativeAd, List<View> clickableViews) {
        ImageView adIconView = (ImageView) inflatedView.findViewById(R.id.native_ad_icon);
        TextView adTitleView = (TextView) inflatedView.findViewById(R.id.native_ad_title);
        TextView adBodyView = (TextView) inflatedView.findViewById(R.id.native_ad_body);
        Button adCallToActionView = (Button) inflatedView.findViewById(R.id.native_ad_call_to_action);

        // The icon and call-to-action are added unconditionally, which guarantees trackBaiduView
        // finds a non-empty list.
        clickableViews.add(adIconView);
        clickableViews.add(adCallToActionView);

        adTitleView.setText(nativeAd.getTitle());
        adBodyView.setText(nativeAd.getShortDesc());
        adCallToActionView.setText(nativeAd.getCallToAction());

        if (nativeAd.getIconUrl() != null) {
            // Glide loads the icon into the view asynchronously; with no URL, the icon keeps
            // whatever the layout sets.
            Glide.with(context).load(nativeAd.getIconUrl()).into(adIconView);
        }
    }

    private void bindContentAdAssets(NativeContentAd contentAd, NativeContentAdView contentView, List<View> clickableView) {
        // Assigning each asset view tells the NativeContentAdView which child shows which asset;
        // the casts below assume the layout uses TextView and ImageView for them.
        contentView.setBodyView(contentView.findViewById(R.id.contentad_body));
        contentView.setCallToActionView(contentView.findViewById(R.id.contentad_call_to_action));
        contentView.setLogoView(contentView.findViewById(R.id.contentad_logo));
        contentView.setAdvertiserView(contentView.findViewById(R.id.contentad_advertiser));

        if (contentAd.getBody() != null) {
            ((TextView) contentView.getBodyView()).setText(contentAd.getBody());
        }
        if (contentAd.getCallToAction() != null) {
            ((TextView) contentView.getCallToActionView()).setText(contentAd.getCallToAction());
            clickableView.add(contentView.getCallToActionView());
        }
        if (contentAd.getAdvertiser() != null) {
            ((TextView) contentView.getAdvertiserView()).setText(contentAd.getAdvertiser());
        }

        com.google.android.gms.ads.formats.NativeAd.Image logo = contentAd.getLogo();
        if (logo == null) {
            // INVISIBLE rather than GONE keeps the logo's space in the layout.
            contentView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            Drawable drawable = logo.getDrawable();
            Uri uri = logo.getUri();

            // A ready drawable is used first; the image is fetched with Glide only when the
            // drawable is missing and the URI is non-empty.
            if (drawable != null) {
                ((ImageView) contentView.getLogoView()).setImageDrawable(drawable);
            } else if (uri != null && uri.toString().length() > 0) {
                Glide.with(context).load(uri.toString()).into((ImageView) contentView.getLogoView());
            }
            // Shown and made clickable even when neither source produced an image.
            contentView.getLogoView().setVisibility(View.VISIBLE);
            clickableView.add(contentView.getLogoView());
        }

    }

    private void bindInstallAdAssets(NativeAppInstallAd installAd, NativeAppInstallAdView installView, List<View> clickableView) {
        // Same pattern as the content ad: asset views are registered with the
        // NativeAppInstallAdView before text and images are filled.
        installView.setHeadlineView(installView.findViewById(R.id.appinstall_headline));
        installView.setBodyView(installView.findViewById(R.id.appinstall_body));
        installView.setCallToActionView(installView.findViewById(R.id.appinstall_call_to_action));
        installView.setIconView(installView.findViewById(R.id.appinstall_app_icon));

        if (installAd.getHeadline() != null) {
            ((TextView) installView.getHeadlineView()).setText(installAd.getHeadline());
        }
        if (installAd.getBody() != null) {
            ((TextView) installView.getBodyView()).setText(installAd.getBody());
        }
        if (installAd.getCallToAction() != null) {
            ((Button) installView.getCallToActionView()).setText(installAd.getCallToAction());
            clickableView.add(installView.getCallToActionView());
        }
        if (installAd.getIcon() != null) {
            Drawable drawable = installAd.getIcon().getDrawable();
            Uri uri = installAd.getIcon().getUri();

            if (drawable != null) {
                ((ImageView) installView.getIconView()).setImageDrawable(drawable);
            } else if (uri != null && uri.toString().length() > 0) {
                Glide.with(context).load(uri.toString()).into((ImageView) installView.getIconView());
            }
            // The icon view becomes clickable whenever an icon object exists, whether or not an
            // image was set.
            clickableView.add(installView.getIconView());
        }

    }

    private void bindFacebookAssets(NativeAd nativeAd, List<View> clickableView) {

        ImageView nativeAdIconView = (ImageView) inflatedView.findViewById(R.id.native_ad_icon);
        TextView nativeAdSocialContextView = (TextView) inflatedView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBodyView = (TextView) inflatedView.findViewById(R.id.native_ad_body);
        Button mNativeAdCallToAction = (Button) inflatedView.findViewById(R.id.native_ad_call_to_action);
        // The call-to-action is added before any null check, so the clickable list is never empty
        // for Facebook ads.
        clickableView.add(mNativeAdCallToAction);

        if (nativeAd.getAdSocialContext() != null) {
            nativeAdSocialContextView.setText(nativeAd.getAdSocialContext());
        }
        if (nativeAd.getAdBody() != null) {
            nativeAdBodyView.setText(nativeAd.getAdBody());
        }
        if (nativeAd.getAdCallToAction() != null) {
            mNativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        }

        NativeAd.Image adIcon = nativeAd.getAdIcon();
        if (adIcon != null) {
            // The Facebook SDK downloads the icon into the view itself, so Glide is not used for
            // this image.
            NativeAd.downloadAndDisplayImage(adIcon, nativeAdIconView);
            clickableView.add(nativeAdIconView);
        }

        LinearLayout adChoicesContainer = (LinearLayout) inflatedView.findViewById(R.id.ad_choices_container);
        // A new AdChoicesView is added on each bind; because the layout is freshly inflated each
        // time, the container holds only this one.
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);
    }

}
