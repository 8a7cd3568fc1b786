/*
 * Turns a loaded native ad object from any of several ad SDK types into an inflated Android view
 * that is ready to display. A static factory checks that the HKNativeAd wrapper is loaded, creates
 * a fresh binder, and passes the wrapper's underlying ad to bindAd or bindDeleteAd. Those methods
 * choose a layout by the ad's runtime class, fill its title, text, image and button views through
 * a type-specific fill method, and then register the root for click and impression tracking. The
 * adRootView field is the shared state: each branch assigns it first, and the fill methods look up
 * their child views inside it, so a fill method is only meaningful after that assignment.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.adsdk.ads.entity.Image;
import com.zalvilor.android.adsdk.ads.nativ.HawkNativeAd;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.ownadsdk.HkOwnNativeAd;
import com.zalvilor.ownadsdk.nativeview.NativeAdView;
import com.zalvilor.ownadsdk.nativeview.NativeAdViewListenter;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.util.CollectionUtils;
import ads.com.adsdk.admanagers.loader.AdLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * Each static factory call builds its own binder, so the root view and the clickable list of one
 * bind never leak into another ad's binding.
 */
public class NativeAdBinder {

    /**
     * Root of the most recently bound layout. Every matching branch reassigns it, and the fill
     * helpers read it. Binding twice on one instance therefore replaces the earlier root.
     */
    protected View adRootView;
    /**
     * Used for layout inflation, Glide image loads, the AdChoicesView and the image download
     * helpers.
     */
    protected final Context context;

    /**
     * Returns null without inflating anything when the wrapper reports it is not loaded. Otherwise
     * it returns bindAd's result for getAd(), which is null when the ad's class matches no branch.
     */
    public static View create(Context context, HKNativeAd hkNativeAd) {
        if (!hkNativeAd.isLoaded()) {
            return null;
        }
        NativeAdBinder nativeAdBinder = new NativeAdBinder(context);
        return nativeAdBinder.bindAd(hkNativeAd.getAd(), hkNativeAd);
    }

    /**
     * Uses the same loaded guard as create, but routes to bindDeleteAd. That method handles a
     * smaller set of ad classes and inflates its own layouts.
     */
    public static View createDelete(Context context, HKNativeAd hkNativeAd) {
        if (!hkNativeAd.isLoaded()) {
            return null;
        }
        NativeAdBinder nativeAdBinder = new NativeAdBinder(context);
        return nativeAdBinder.bindDeleteAd(hkNativeAd.getAd(), hkNativeAd);
    }

    public NativeAdBinder(Context context) {
        this.context = context;
    }

    /**
     * Only the first branch whose instanceof test passes is taken. The fill methods collect
     * clickableViews, but the list reaches SDK registration only in the NativeAd and DuNativeAd
     * branches. Every other branch registers the whole root through the wrapper instead.
     */
    public View bindAd(Object ad, HKNativeAd hkNativeAd) {
        List<View> clickableViews = new ArrayList<>();

        // The root of the inflated layout is cast straight to NativeAppInstallAdView, so the
        // layout must have that view as its top element or a ClassCastException follows.
        if (ad instanceof NativeAppInstallAd) {
            adRootView = View.inflate(context, R.layout.lyt_native_ad_layout_install, null);
            fillAdmobInstallViews((NativeAppInstallAd) ad, (NativeAppInstallAdView) adRootView, clickableViews);

            // Unregistering first drops whatever view the wrapper tracked before, so the new root
            // is not registered alongside an old one.
            hkNativeAd.unregisterView();
            hkNativeAd.registerViewForInteraction(adRootView);
        } else if (ad instanceof NativeContentAd) {
            adRootView = View.inflate(context, R.layout.lyt_admob_native_ad_content, null);
            // The content ad view sits inside the inflated layout, so it is found by id and
            // detached from its parent. A view that still has a parent would throw when the caller
            // adds it to another container.
            adRootView = adRootView.findViewById(R.id.admob_native_content_adview);
            if (adRootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adRootView.getParent()).removeView(adRootView);
            }
            fillAdmobContentViews((NativeContentAd) ad, (NativeContentAdView) adRootView, clickableViews);

            hkNativeAd.unregisterView();
            hkNativeAd.registerViewForInteraction(adRootView);
        } else if (ad instanceof NativeAd) {
            // This branch skips the wrapper's registration and registers through the SDK's own
            // call, using the clickable views that fillFacebookViews collects.
            adRootView = View.inflate(context, R.layout.lyt_facebook_native_ad, null);
            fillFacebookViews((NativeAd) ad, clickableViews);
            registerFacebookAd((NativeAd) ad, adRootView, clickableViews);
        } else if (ad instanceof HawkNativeAd) {
            adRootView = View.inflate(context, R.layout.hawk_native_ad_layout, null);
            fillHawkViews((HawkNativeAd) ad, clickableViews);

            hkNativeAd.unregisterView();
            hkNativeAd.registerViewForInteraction(adRootView);
        } else if (ad instanceof com.mopub.nativeads.NativeAd) {
            com.mopub.nativeads.NativeAd ad2 = (com.mopub.nativeads.NativeAd) ad;
            // The SDK builds its own view here with a null parent. prepare and renderAdView are
            // then called in that order on this same view before it becomes the root.
            View mopubView = ad2.createAdView(context, null);
            ad2.prepare(mopubView);
            ad2.renderAdView(mopubView);
            adRootView = mopubView;

            hkNativeAd.unregisterView();
            hkNativeAd.registerViewForInteraction(adRootView);
        } else if (ad instanceof DuNativeAd) {
            adRootView = View.inflate(context, R.layout.lyt_baidu_native_ad, null);
            // Like the NativeAd branch, this one registers through the ad's own call with the
            // collected clickable views rather than through the wrapper.
            fillBaiduViews((DuNativeAd) ad, clickableViews);
            registerBaiduAd((DuNativeAd) ad, adRootView, clickableViews);
        } else if (ad instanceof NativePromoBanner) {
            adRootView = View.inflate(context, R.layout.ruvk_native_ad_layout, null);
            fillPromoBannerViews((NativePromoBanner) ad);

            hkNativeAd.unregisterView();
            hkNativeAd.registerViewForInteraction(adRootView);
        } else if (ad instanceof AdLoader2) {
            adRootView = View.inflate(context, R.layout.oc_native_ad_layout, null);
            fillOwnAdViews((AdLoader2) ad);

            hkNativeAd.unregisterView();
            hkNativeAd.registerViewForInteraction(adRootView);
        } else if (ad instanceof List && ((List) ad).size() > 0 && ((List) ad).get(0) instanceof HkOwnNativeAd) {
            adRootView = View.inflate(context, R.layout.native_ad_layout, null);
            buildOwnAdView((HkOwnNativeAd) ((List) ad).get(0));

            hkNativeAd.unregisterView();
            hkNativeAd.registerViewForInteraction(adRootView);
        } else if (ad instanceof FlurryAdNative) {
            FlurryAdNative myAd = (FlurryAdNative) ad;
            adRootView = View.inflate(context, R.layout.flurry_native_ad_layout, null);
            // The tracking view is set on the fresh root before any assets are loaded into its
            // children.
            myAd.setTrackingView(adRootView);
            fillFlurryViews(myAd);

            hkNativeAd.unregisterView();
            hkNativeAd.registerViewForInteraction(adRootView);
        }

        // Null for an unmatched ad on a fresh binder. If this instance bound an ad earlier, the
        // earlier root is returned instead.
        return adRootView;
    }

    /**
     * Follows bindAd for NativeAppInstallAd, NativeContentAd, both NativeAd classes and
     * DuNativeAd, inflating its own layout variants. Any other class, HawkNativeAd included,
     * reaches the return with adRootView unchanged.
     */
    public View bindDeleteAd(Object ad, HKNativeAd hkNativeAd) {
        List<View> clickableViews = new ArrayList<>();

        if (ad instanceof NativeAppInstallAd) {
            adRootView = View.inflate(context, R.layout.lyt_native_ad_layout_install_delete, null);
            fillAdmobInstallViews((NativeAppInstallAd) ad, (NativeAppInstallAdView) adRootView, clickableViews);

            hkNativeAd.unregisterView();
            hkNativeAd.registerViewForInteraction(adRootView);
        } else if (ad instanceof NativeContentAd) {
            adRootView = View.inflate(context, R.layout.lyt_admob_native_ad_content_delete, null);
            adRootView = adRootView.findViewById(R.id.admob_native_content_adview);
            if (adRootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adRootView.getParent()).removeView(adRootView);
            }
            fillAdmobContentViews((NativeContentAd) ad, (NativeContentAdView) adRootView, clickableViews);

            hkNativeAd.unregisterView();
            hkNativeAd.registerViewForInteraction(adRootView);
        } else if (ad instanceof NativeAd) {
            adRootView = View.inflate(context, R.layout.lyt_facebook_native_ad_delete, null);
            fillFacebookViews((NativeAd) ad, clickableViews);
            registerFacebookAd((NativeAd) ad, adRootView, clickableViews);
        } else if (ad instanceof com.mopub.nativeads.NativeAd) {
            com.mopub.nativeads.NativeAd ad2 = (com.mopub.nativeads.NativeAd) ad;
            View mopubView = ad2.createAdView(context, null);
            ad2.prepare(mopubView);
            ad2.renderAdView(mopubView);
            adRootView = mopubView;

            hkNativeAd.unregisterView();
            hkNativeAd.registerViewForInteraction(adRootView);
        } else if (ad instanceof DuNativeAd) {
            adRootView = View.inflate(context, R.layout.lyt_baidu_native_ad_delete, null);
            fillBaiduViews((DuNativeAd) ad, clickableViews);
            registerBaiduAd((DuNativeAd) ad, adRootView, clickableViews);
        }

        return adRootView;
    }


    /**
     * Registers only when the ad, the root and a non-empty clickable list are all present. It
     * unregisters first so the ad is not bound to two views. Any exception from the SDK is caught
     * and logged only when LogUtils allows logging, and the view is still returned to the caller.
     */
    private void registerFacebookAd(NativeAd nativeAd, View adRootView, List<View> clickableViews) {
        try {
            if (nativeAd != null &&
                    !CollectionUtils.isEmpty(clickableViews) &&
                    adRootView != null) {
                nativeAd.unregisterView();
                nativeAd.registerViewForInteraction(adRootView, clickableViews);

            }
        } catch (Exception e) {
            if (LogUtils.isLoggable()) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Same guard, ordering and exception handling as registerFacebookAd, applied to a DuNativeAd.
     */
    private void registerBaiduAd(DuNativeAd baiduAd, View adRootView, List<View> clickableViews) {
        try {
            if (baiduAd != null &&
                    !CollectionUtils.isEmpty(clickableViews) &&
                    adRootView != null) {
                baiduAd.unregisterView();
                baiduAd.registerViewForInteraction(adRootView, clickableViews);
            }
        } catch (Exception e) {
            if (LogUtils.isLoggable()) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Title, description and call-to-action text are set even when null. The icon and cover image
     * load through Glide only when their URLs are non-null, so a missing URL leaves the layout's
     * default image.
     */
    private void fillBaiduViews(DuNativeAd ad, List<View> clickableViews) {
        ImageView iconImg = (ImageView) adRootView.findViewById(R.id.native_ad_icon);
        TextView title = (TextView) adRootView.findViewById(R.id.native_ad_title);
        ImageView coverImg = (ImageView) adRootView.findViewById(R.id.native_ad_image);
        TextView desc = (TextView) adRootView.findViewById(R.id.native_ad_body);
        Button ctaBtn = (Button) adRootView.findViewById(R.id.native_ad_call_to_action);
        // The cover image and the button are added before any data is read. The list is therefore
        // never empty, and registerBaiduAd always proceeds unless the ad or root is null.
        clickableViews.add(coverImg);
        clickableViews.add(ctaBtn);


        title.setText(ad.getTitle());
        desc.setText(ad.getShortDesc());
        ctaBtn.setText(ad.getCallToAction());
        if (ad.getIconUrl() != null) {
            Glide.with(context).load(ad.getIconUrl()).into(iconImg);
        }
        if (ad.getImageUrl() != null) {
            Glide.with(context).load(ad.getImageUrl()).into(coverImg);
        }
    }


    /**
     * Defines visual presentation for Admob content native ad
     *
     * @param nativeContentAd ad to fill data with
     * @param adView          admob native ad view
     */
    private void fillAdmobContentViews(NativeContentAd nativeContentAd, NativeContentAdView adView, List<View> clickableViews) {
        // The asset views must be registered on the NativeContentAdView first, because the getters
        // below read them back. The SDK also uses these mappings to attribute clicks.
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        // Each text asset is written only when non-null, so a missing value leaves the layout's
        // placeholder text in place.
        if (nativeContentAd.getBody() != null) {
            ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        }

        if (nativeContentAd.getCallToAction() != null) {
            ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
            // The call-to-action view counts as clickable only when the ad supplies its text.
            clickableViews.add(adView.getCallToActionView());
        }

        if (nativeContentAd.getAdvertiser() != null) {
            ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
        }

        MediaView mediaView = (MediaView) adView.findViewById(R.id.contentad_media);
        ImageView contentimage = (ImageView) adView.findViewById(R.id.contentad_image);

        // The media view and the image view are both added, even though one of them is hidden just
        // below.
        clickableViews.add(mediaView);
        clickableViews.add(contentimage);

        // Video content decides which view is visible. Video uses the MediaView. Otherwise the
        // ImageView is registered and shows the first image.
        if (nativeContentAd.getVideoController().hasVideoContent()) {
            mediaView.setVisibility(View.VISIBLE);
            contentimage.setVisibility(View.GONE);
            adView.setMediaView(mediaView);
        } else {
            adView.setImageView(contentimage);
            contentimage.setVisibility(View.VISIBLE);
            mediaView.setVisibility(View.GONE);
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();
            // Only the first image is used. A ready Drawable is preferred. Otherwise a non-empty
            // URI string is loaded with Glide, and with neither the image view keeps its default.
            if (images.size() > 0) {
                Drawable drawable = images.get(0).getDrawable();
                Uri uri = images.get(0).getUri();
                if (drawable != null) {
                    ((ImageView) adView.getImageView()).setImageDrawable(drawable);
                } else if (uri != null && uri.toString().length() > 0)
                    Glide.with(context).load(uri.toString()).into(((ImageView) adView.getImageView()));
            }
        }

        com.google.android.gms.ads.formats.NativeAd.Image logo = nativeContentAd.getLogo();
        // A missing logo is made INVISIBLE rather than GONE, so the space it takes in the layout
        // is kept.
        if (logo == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            Drawable drawable = logo.getDrawable();
            Uri uri = logo.getUri();
            if (drawable != null) {
                ((ImageView) adView.getLogoView()).setImageDrawable(drawable);
            } else if (uri != null && uri.toString().length() > 0)
                Glide.with(context).load(uri.toString()).into(((ImageView) adView.getLogoView()));

            adView.getLogoView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Defines visual presentation for Admob install native ad
     *
     * @param nativeAppInstallAd ad to fill data with
     * @param adView             admob native ad view
     */
    private void fillAdmobInstallViews(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView, List<View> clickableViews) {
        // Set the ad asset views.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        // As with the content ad, these setters must run before the getters below, which read the
        // registered views back.
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        // Text assets are set only when non-null, so an absent headline or body keeps the layout's
        // default text.
        if (nativeAppInstallAd.getHeadline() != null) {
            ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        }

        if (nativeAppInstallAd.getBody() != null) {
            ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        }

        // Here the call-to-action view is cast to Button rather than TextView, so the install
        // layout must use a Button for that id.
        if (nativeAppInstallAd.getCallToAction() != null) {
            ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
            clickableViews.add(adView.getCallToActionView());
        }

        // The icon prefers a ready Drawable and falls back to loading a non-empty URI string
        // through Glide.
        if (nativeAppInstallAd.getIcon() != null) {
            Drawable drawable = nativeAppInstallAd.getIcon().getDrawable();
            Uri uri = nativeAppInstallAd.getIcon().getUri();
            if (drawable != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(drawable);
            } else if (uri != null && uri.toString().length() > 0)
                Glide.with(context).load(uri.toString()).into(((ImageView) adView.getIconView()));
        }

        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView installimage = (ImageView) adView.findViewById(R.id.appinstall_image);

        // Both views are added as clickable regardless of which one the video check below shows.
        clickableViews.add(mediaView);
        clickableViews.add(installimage);

        // The same video-or-image choice as the content ad: MediaView for video, otherwise the
        // first image in the ImageView.
        if (nativeAppInstallAd.getVideoController().hasVideoContent()) {
            mediaView.setVisibility(View.VISIBLE);
            installimage.setVisibility(View.GONE);
            adView.setMediaView(mediaView);
        } else {
            adView.setImageView(installimage);
            installimage.setVisibility(View.VISIBLE);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();
            if (images.size() > 0) {
                Drawable drawable = images.get(0).getDrawable();
                Uri uri = images.get(0).getUri();
                if (drawable != null) {
                    ((ImageView) adView.getImageView()).setImageDrawable(drawable);
                } else if (uri != null && uri.toString().length() > 0)
                    Glide.with(context).load(uri.toString()).into(((ImageView) adView.getImageView()));
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }
        }

        // Price, store and star rating are made INVISIBLE when absent, which keeps their layout
        // space. Otherwise each is shown with its value.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Defines visual presentation for Facebook native ad
     *
     * @param nativeAd ad to fill data with
     */
    private void fillFacebookViews(NativeAd nativeAd, List<View> clickableViews) {
        // The button and the media view are added unconditionally. This guarantees the non-empty
        // list that registerFacebookAd requires.
        ImageView adIcon = (ImageView) adRootView.findViewById(R.id.native_ad_icon);
        com.facebook.ads.MediaView adMedia = (com.facebook.ads.MediaView) adRootView.findViewById(R.id.native_ad_media);
        // The social context text goes into the native_ad_social_context view. No separate
        // headline is written by this method.
        TextView adTitle = (TextView) adRootView.findViewById(R.id.native_ad_social_context);
        TextView adDescription = (TextView) adRootView.findViewById(R.id.native_ad_body);
        Button adCTA = (Button) adRootView.findViewById(R.id.native_ad_call_to_action);
        clickableViews.add(adCTA);
        clickableViews.add(adMedia);

        if (nativeAd.getAdSocialContext() != null) {
            adTitle.setText(nativeAd.getAdSocialContext());
        }

        if (nativeAd.getAdBody() != null) {
            adDescription.setText(nativeAd.getAdBody());
        }

        if (nativeAd.getAdCallToAction() != null) {
            adCTA.setText(nativeAd.getAdCallToAction());
        }

        // The icon is fetched and displayed by the SDK's own static helper rather than Glide, and
        // only when the ad has an icon.
        final NativeAd.Image adIcon2 = nativeAd.getAdIcon();
        if (adIcon2 != null) {
            NativeAd.downloadAndDisplayImage(adIcon2, adIcon);
        }

        // The media view receives the ad object itself and renders its image or video content from
        // it.
        adMedia.setNativeAd(nativeAd);

        final LinearLayout adChoicesContainer = (LinearLayout) adRootView.findViewById(R.id.ad_choices_container);
        // A new AdChoicesView is appended to the container on every call. The layout was freshly
        // inflated just before, so the container holds only this one.
        final AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);
    }

    /**
     * Defines visual presentation for Hawk native ad
     *
     * @param nativeAd ad to fill data with
     */
    private void fillHawkViews(HawkNativeAd nativeAd, List<View> clickableViews) {
        // Nothing is added to clickableViews here, because bindAd registers the whole root through
        // the wrapper for this type.
        ImageView adIcon = (ImageView) adRootView.findViewById(R.id.native_ad_icon);
        TextView adTitle = (TextView) adRootView.findViewById(R.id.native_ad_title);
        ImageView adMedia = (ImageView) adRootView.findViewById(R.id.native_ad_image);
        TextView adDescription = (TextView) adRootView.findViewById(R.id.native_ad_body);
        Button adCTA = (Button) adRootView.findViewById(R.id.native_ad_call_to_action);

        // Text fields are set without null checks. Only the first icon and the first image are
        // displayed, each guarded against a null or empty list.
        adTitle.setText(nativeAd.getAdTitle());
        adDescription.setText(nativeAd.getAdDescription());
        adCTA.setText(nativeAd.getAdCallToAction());

        if (nativeAd.getAdIcons() != null && nativeAd.getAdIcons().size() > 0) {
            HawkNativeAd.downloadAndDisplayImage(context, nativeAd.getAdIcons().get(0), adIcon);
        }

        if (nativeAd.getAdImages() != null && nativeAd.getAdImages().size() > 0) {
            HawkNativeAd.downloadAndDisplayImage(context, nativeAd.getAdImages().get(0), adMedia);
        }
    }

    /**
     * Returns early when the ad or the root is null. Icon and image URLs are wrapped in Image
     * objects for the shared download helper.
     */
    private void fillOwnAdViews(AdLoader2 nativeAd) {
        if (nativeAd == null || adRootView == null) return;
        ImageView adView = (ImageView) adRootView.findViewById(R.id.or_img);
        TextView orTitle = (TextView) adRootView.findViewById(R.id.or_title);
        TextView orContent = (TextView) adRootView.findViewById(R.id.or_content);
        TextView orBtn = (TextView) adRootView.findViewById(R.id.or_btn);
        ImageView orIcon = (ImageView) adRootView.findViewById(R.id.or_icon);
        orTitle.setText(nativeAd.getTitle());
        orContent.setText(nativeAd.getDescription());
        // The icon and main image are optional in the layout and are skipped when their views are
        // absent. The title, content and button views are used without checks, so the layout must
        // contain them.
        if (orIcon != null) {
            HawkNativeAd.downloadAndDisplayImage(context, new Image(nativeAd.getIconUrl()), orIcon);
        }
        if (adView != null) {
            HawkNativeAd.downloadAndDisplayImage(context, new Image(nativeAd.getImageUrl()), adView);
        }
        orBtn.setText(nativeAd.getButtonText());
    }

    /**
     * Hands the inflated root to the ad, which returns a NativeAdView. The id setters tell that
     * view which children hold the title, description, icon, image and action. It returns the same
     * root, or null when the ad or root is null.
     */
    private View buildOwnAdView(HkOwnNativeAd nativeAd) {
        if (nativeAd == null || adRootView == null) return null;
        NativeAdView adView = nativeAd.getAdView(context, adRootView);
        adView.setTitleID(R.id.or_title).setDescriptionViewID(R.id.or_content);
        adView.setIconViewID(R.id.or_icon).setImageViewID(R.id.or_img);
        adView.setActionID(R.id.or_btn);
        // Both callbacks are empty, so impressions and clicks reported by the view trigger nothing
        // in this class.
        adView.setViewListenter(new NativeAdViewListenter() {
            @Override
            public void onImpression() {

            }

            @Override
            public void onClick() {

            }
        });
        return adRootView;
    }

    /**
     * Text is set unconditionally. The icon and cover image load through the SDK's static
     * loadImageToView only when present, and no clickable views are collected because the wrapper
     * registers the whole root.
     */
    private void fillPromoBannerViews(NativePromoBanner ad) {
        ImageView iconImg = (ImageView) adRootView.findViewById(R.id.native_ad_icon);
        TextView title = (TextView) adRootView.findViewById(R.id.native_ad_title);
        ImageView coverImg = (ImageView) adRootView.findViewById(R.id.native_ad_image);
        TextView desc = (TextView) adRootView.findViewById(R.id.native_ad_body);
        Button ctaBtn = (Button) adRootView.findViewById(R.id.native_ad_call_to_action);


        title.setText(ad.getTitle());
        desc.setText(ad.getDescription());
        ctaBtn.setText(ad.getCtaText());
        if (ad.getIcon() != null) {
            com.my.target.nativeads.NativeAd.loadImageToView(ad.getIcon(), iconImg);
        }
        if (ad.getImage() != null) {
            com.my.target.nativeads.NativeAd.loadImageToView(ad.getImage(), coverImg);
        }
    }

    /**
     * Any exception while filling is swallowed, so a partly filled root can still be returned by
     * bindAd. Nothing runs when the root or the ad is null.
     */
    private void fillFlurryViews(FlurryAdNative ad) {
        try {
            if (adRootView != null && ad != null) {
                // Get the ad asset named "headline" & cast
                fillFlurryAsset(ad, "headline", (TextView) adRootView.findViewById(R.id.ad_title));
                // Get the ad asset named "summary" & cast
                fillFlurryAsset(ad, "summary", (TextView) adRootView.findViewById(R.id.ad_summary));
                // Get the ad asset named "source" & cast
                fillFlurryAsset(ad, "source", (TextView) adRootView.findViewById(R.id.ad_publisher));
                // Get the ad asset named "secHqBrandingLogo" & cast
                fillFlurryAsset(ad, "secHqBrandingLogo", (ImageView) adRootView.findViewById(R.id.sponsored_image));
                // Video ads show ad_video and hide ad_image, and other ads do the reverse. The
                // asset loaded in each case goes into whichever view stays visible.
                if (ad.isVideoAd()) {
                    adRootView.findViewById(R.id.ad_video).setVisibility(View.VISIBLE);
                    adRootView.findViewById(R.id.ad_image).setVisibility(View.GONE);
                    // Get the ad asset named "videoUrl" & cast
                    fillFlurryAsset(ad, "videoUrl", (ViewGroup) adRootView.findViewById(R.id.ad_video));
                } else {
                    adRootView.findViewById(R.id.ad_video).setVisibility(View.GONE);
                    adRootView.findViewById(R.id.ad_image).setVisibility(View.VISIBLE);
                    // Get the ad asset named "secHqImage" & cast
                    fillFlurryAsset(ad, "secHqImage", (ImageView) adRootView.findViewById(R.id.ad_image));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Looks up the named asset and loads it into the given view. When the ad lacks that asset the
     * view is set GONE rather than left empty, so an ad without "source" hides ad_publisher and
     * collapses its space.
     */
    private void fillFlurryAsset(FlurryAdNative ad, String assetName, View viewToFill) {
        FlurryAdNativeAsset asset = ad.getAsset(assetName);
        if (asset != null) {
            asset.loadAssetIntoView(viewToFill);
        } else {
            viewToFill.setVisibility(View.GONE);
        }
    }
}
