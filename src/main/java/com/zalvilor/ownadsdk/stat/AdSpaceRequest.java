/*
 * Immutable pair of slot code and ad count, read by AdStatReporter in the same package.
 */
package com.zalvilor.ownadsdk.stat;

/**
 * 广告位请求统计: one ad request of a slot.
 */
public class AdSpaceRequest {
	final int spaceCode;
	final int adCount;

	public AdSpaceRequest(int spaceCode, int adCount) {
		this.spaceCode = spaceCode;
		this.adCount = adCount;
	}
}
