/*
 * Builds a fresh snapshot of app, OS, locale and screen data on each call.
 */
package com.zalvilor.ownadsdk.devices;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 获取设备信息
 */
public class DeviceInfos {

	public static AdBaseData getDevices(Context context) {
		AdBaseData data = new AdBaseData();
		data.packageName = context.getPackageName();
		try {
			// versionCode is the integer build number, not the version name.
			data.appVersion = context.getPackageManager().getPackageInfo(data.packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 取不到版本时按0上报
		}
		data.osVersion = Build.VERSION.RELEASE;
		data.model = Build.MODEL;
		// Locale.toString gives forms such as en_US.
		data.language = Locale.getDefault().toString();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// These are pixels for the current orientation, so width and height swap when the device
		// rotates.
		data.screenWidth = dm.widthPixels;
		data.screenHeight = dm.heightPixels;
		return data;
	}
}
