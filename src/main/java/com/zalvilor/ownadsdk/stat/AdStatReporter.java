/*
 * Turns an AdSpaceRequest into one analytics event with string parameters.
 */
package com.zalvilor.ownadsdk.stat;

import android.content.Context;

import com.zalvilor.android.cameralib.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计上报: sends the ad statistics as app analytics events.
 */
public class AdStatReporter {
	/**
	 * Event name as seen in analytics; changing it starts a new event series.
	 */
	public static final String EVENT_AD_SPACE_REQUEST = "own_ad_space_request";

	public static void report(Context context, AdSpaceRequest request) {
		Map<String, String> params = new HashMap<String, String>();
		// Both numbers are sent as decimal strings, since the parameter map holds strings.
		params.put("spaceCode", String.valueOf(request.spaceCode));
		params.put("adCount", String.valueOf(request.adCount));
		Analytics.getInstance().logEvent(context, EVENT_AD_SPACE_REQUEST, params);
	}
}
