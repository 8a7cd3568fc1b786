package com.ralsadex.sdk.bi.agent;

/**
 * 默认配置参数
 */
public class Defaults {
	
	/**
	 * 默认上传模式：周期上传
	 */
	public static UploadMode defaultUploadMode = UploadMode.CYCLE;
	

}
