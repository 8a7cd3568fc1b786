/*
 * Both callbacks come from view listeners, so they run on the main thread.
 */
package com.zalvilor.ownadsdk.nativeview;

/**
 * Impression (the ad view is shown) and click of an own ad.
 */
public interface NativeAdViewListenter {
	void onImpression();

	void onClick();
}
