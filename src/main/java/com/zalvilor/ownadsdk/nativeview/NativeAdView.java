/*
 * Fills an ad layout from an HkOwnNativeAd through chained setters, each looking up one view id
 * under adView, then reports clicks and a single impression to a listener. adView is this frame
 * with the layout id constructor and the caller's own view with the View constructor. setActionID
 * must come before setViewListenter for the action view to get the click listener.
 */
package com.zalvilor.ownadsdk.nativeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.ownadsdk.HkOwnNativeAd;
import com.zalvilor.ownadsdk.devices.AdBaseData;

/**
 * Binds an own ad to the views of a layout by id. Built from a layout id, this view holds the
 * inflated layout; built from a View, it binds that view in place.
 */
public class NativeAdView extends FrameLayout {
	private HkOwnNativeAd ad;
	private AdBaseData baseData;
	/**
	 * Root of every findViewById; with the View constructor this frame stays empty.
	 */
	private View adView;
	private View actionView;
	private NativeAdViewListenter listener;
	/**
	 * Limits impression to at most one call per instance.
	 */
	private boolean impressed;

	public NativeAdView(HkOwnNativeAd ad, Context context, int layoutId, AdBaseData baseData) {
		super(context);
		this.ad = ad;
		this.baseData = baseData;
		// attachToRoot true makes the inflated views children of this frame.
		LayoutInflater.from(context).inflate(layoutId, this, true);
		adView = this;
	}

	public NativeAdView(HkOwnNativeAd ad, Context context, View layout, AdBaseData baseData) {
		super(context);
		this.ad = ad;
		this.baseData = baseData;
		// layout is not added to this frame; it stays where the caller placed it.
		adView = layout;
	}

	public NativeAdView setTitleID(int id) {
		TextView view = (TextView) adView.findViewById(id);
		view.setText(ad.getAdTitle());
		return this;
	}

	public NativeAdView setDescriptionViewID(int id) {
		TextView view = (TextView) adView.findViewById(id);
		view.setText(ad.getAdDescription());
		return this;
	}

	public NativeAdView setIconViewID(int id) {
		ad.downLoadImage((ImageView) adView.findViewById(id), ad.getAdIcons());
		return this;
	}

	public NativeAdView setImageViewID(int id) {
		ad.downLoadImage((ImageView) adView.findViewById(id), ad.getAdImages());
		return this;
	}

	public NativeAdView setActionID(int id) {
		actionView = adView.findViewById(id);
		((TextView) actionView).setText(ad.getAdCallToAction());
		return this;
	}

	/**
	 * Clicks on the ad or its action view go to the listener, and so does the impression: at
	 * once if the ad view is already shown, else when it is attached to a window.
	 */
	public NativeAdView setViewListenter(NativeAdViewListenter viewListenter) {
		listener = viewListenter;
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener is read at click time, so calling setViewListenter again redirects
				// clicks.
				listener.onClick();
			}
		};
		adView.setOnClickListener(click);
		if (actionView != null) {
			actionView.setOnClickListener(click);
		}
		// The view is already on screen and no attach event would follow, so the impression is
		// reported now.
		if (adView.isAttachedToWindow()) {
			impression();
		} else {
			// The attach listener stays registered; on later re-attaches, impressed stops a second
			// report.
			adView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					impression();
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
				}
			});
		}
		return this;
	}

	private void impression() {
		if (!impressed) {
			impressed = true;
			listener.onImpression();
		}
	}
}
