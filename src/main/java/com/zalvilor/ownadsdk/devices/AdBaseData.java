/*
 * Package-private fields, written directly by DeviceInfos in the same package.
 */
package com.zalvilor.ownadsdk.devices;

/**
 * 设备基础信息: sent with each ad request (by field name) and bound to the ads it returns.
 */
public class AdBaseData {
	String packageName;
	int appVersion;
	String osVersion;
	String model;
	String language;
	int screenWidth;
	int screenHeight;
}
