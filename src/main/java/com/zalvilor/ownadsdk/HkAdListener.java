package com.zalvilor.ownadsdk;

import java.util.List;

/**
 * Result of NativeRequest.loadAd, called on the main thread once the server has answered
 * (failed(NETWORK_NOT_ENABLE) is called at once on the caller's thread).
 */
public interface HkAdListener {
	/**
	 * Through AdController this never gets an empty list: an answer without ads arrives as
	 * failed(NO_AD).
	 */
	void loaded(List<HkOwnNativeAd> ads);

	void failed(AdLodeError error);
}
