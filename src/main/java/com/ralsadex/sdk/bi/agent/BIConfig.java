package com.ralsadex.sdk.bi.agent;

import android.content.Context;

import com.ralsadex.sdk.bi.util.StringUtils;

/**
 * BI配置类
 */
public class BIConfig {
	private static Context context = null;
	private static String appKey = "";
	private static String serverUrl = null;
	private static String userTag = "";
	
	/**
	 * 300000 ms = 5 minutes until setCycleMinutes changes it.
	 */
	private static long cycleIntervalMs = 300000L; // 默认5分钟

	/**
	 * 设置Context
	 * 
	 * @param context
	 */
	static void setContext(Context context) {
		if (context != null) {
			// Only the application context is kept in this static field. A null argument is
			// ignored.
			BIConfig.context = context.getApplicationContext();
		}
	}

	/**
	 * 得到Context
	 * 如果context==null,则抛出RuntimeException
	 * 
	 * @return
	 */
	public static Context getContext() {
		if (context == null) {
			throw new RuntimeException("BIManager.init must be call first");
		}else {
			return context;
		}
	}

	/**
	 * 设置AppKey
	 * 
	 * @param key
	 */
	static void setAppKey(String key) {
		if (key != null) {
			appKey = key;
		}
	}

	/**
	 * 得到AppKey
	 * 
	 * @return
	 */
	public static String getAppKey() {
		return appKey;
	}
	
	/**
	 * 得到服务器URL
	 * 
	 * @return
	 */
	public static String getServerUrl() {
		return serverUrl;
	}
	
	/**
	 * 设置服务器URL
	 * 
	 * @param serverUrl
	 */
	public static void setServerUrl(String serverUrl) {
		BIConfig.serverUrl = serverUrl;
	}

	/**
	 * 设置用户标识
	 * 
	 * @param userTag
	 */
	public static void setUserTag(String userTag) {
		BIConfig.userTag = userTag;
	}

	/**
	 * 得到用户标识
	 * 
	 * @return
	 */
	public static String getUserTag() {
		return StringUtils.nullToEmpty(userTag);
	}

	/**
	 * 得到周期时间间隔
	 * 
	 * @return
	 */
	public static long getCycleIntervalMs() {
		return cycleIntervalMs;
	}

	/**
	 * 设置周期时间间隔
	 * 
	 * @param seconds
	 */
	public static void setCycleMinutes(int seconds) {
		// Clamped to 90000..86400000 ms. For example, 60 s gives 90000, 600 s gives 600000, and
		// 100000 s gives 86400000.
		long i = seconds * 1000L;
		if (i < 90 * 1000) {
			cycleIntervalMs = 90 * 1000;//最短1分半
		}else if (i > 24 * 60 * 60 * 1000) {
			cycleIntervalMs = 24 * 60 * 60 * 1000;//最长1天
		}else {
			cycleIntervalMs = i;
		}
	}
}
