package com.zalvilor.ownadsdk;

/**
 * 广告加载失败原因
 */
public enum AdLodeError {
	/** No network connection. */
	NETWORK_NOT_ENABLE,
	/** The server could not be reached or did not answer 2xx. */
	SERVER_ERROR,
	/** The answer could not be parsed. */
	PARSE_ERROR,
	/** The answer held no ad. */
	NO_AD
}
