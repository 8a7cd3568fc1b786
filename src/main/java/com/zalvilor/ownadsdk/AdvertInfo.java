/*
 * Immutable request data for one ad slot: the app, the slot and how many ads to ask for.
 */
package com.zalvilor.ownadsdk;

/**
 * 广告位请求信息: its fields are merged into the request JSON by name.
 */
public class AdvertInfo {
	private String appCode;
	private String spaceCode;
	private int adCount;

	public AdvertInfo(String appCode, String spaceCode, int adCount) {
		this.appCode = appCode;
		this.spaceCode = spaceCode;
		// adCount is kept as given; no range check is made.
		this.adCount = adCount;
	}

	public String getAppCode() {
		return appCode;
	}

	public String getSpaceCode() {
		return spaceCode;
	}

	public int getAdCount() {
		return adCount;
	}
}
