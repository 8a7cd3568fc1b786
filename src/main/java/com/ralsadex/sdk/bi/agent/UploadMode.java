package com.ralsadex.sdk.bi.agent;

/**
 * 数据上传模式
 */
public enum UploadMode {
	// 实时上报：一条统计结果立即上传
	INSTANT,
	// 实时上报：与INSTANT相同，区别在于WIFI才上报
	INSTANT_WIFI,
	// 打日志模式
	CYCLE,
	// 打日志模式(在wifi环境下才上传)
	CYCLE_WIFI,
	// 每天上报一次
	ONCE_A_DAY,
	// 每天上报一次的wifi环境上报
	ONCE_A_DAY_WIFI,
	// 每次启动上报一次
	ONCE_PER_USE,
	// 每次启动上报一次的wifi环境上报
	ONCE_PER_USE_WIFI
}
