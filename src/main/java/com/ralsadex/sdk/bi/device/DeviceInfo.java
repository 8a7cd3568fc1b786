package com.ralsadex.sdk.bi.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ralsadex.sdk.bi.agent.BIConfig;
import com.ralsadex.sdk.bi.util.DeviceInfoUtil;
import com.ralsadex.sdk.bi.util.Prefs;
import com.ralsadex.sdk.bi.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备信息
 */
public class DeviceInfo {
	private String deviceId = "";
	private String subscriberId = "0";
	private double latitude;
	private double longitude;
	private JSONObject info;
	
	/**
	 * Lazily created singleton. Building it runs collectInfo, so it must not happen before
	 * BIManager.init has stored the context.
	 */
	private static DeviceInfo instance = null;
	
	private DeviceInfo() {
		collectInfo();
	}
	
	public static DeviceInfo getInstance() {
		if (instance == null) {
			synchronized (DeviceInfo.class) {
				if (instance == null)
					instance = new DeviceInfo();
			}
		}
		return instance;
	}
	
	/**
	 * 收集设备信息
	 */
	private void collectInfo() {
		// getContext throws RuntimeException until BIManager.init has run.
		Context mContext = BIConfig.getContext();

		TelephonyManager tm = DeviceInfoUtil.getTelephonyManager(mContext);
		if (tm != null) {
			// Exceptions from the telephony calls are swallowed. deviceId then stays "" and
			// subscriberId stays "0".
			try {
				deviceId = StringUtils.nullToEmpty(tm.getDeviceId());
				subscriberId = tm.getSubscriberId();
				// A null or empty subscriber ID is reported as "0".
				if (TextUtils.isEmpty(subscriberId)) {
					subscriberId = "0";
				}
			} catch (Exception e) {
			}
		}

		info = new JSONObject();

		try {
			info.put("me", deviceId);

			PackageInfo pi = null;
			String versionName = "";
			int versionCode = 0;

			if (mContext != null) {
				try {
					pi = mContext.getPackageManager().getPackageInfo(DeviceInfoUtil.getPackageName(mContext), 0);
					versionName = pi.versionName;
					versionCode = pi.versionCode;
				} catch (Exception e) {
					versionName = "";
				}
			}

			// The version code is sent as a string. If the package lookup fails, it stays "0".
			info.put("ve", "" + versionCode);
			info.put("vn", StringUtils.nullToEmpty(versionName));
			info.put("l", StringUtils.nullToEmpty(DeviceInfoUtil.getLanguage2()));
			info.put("s", BIConfig.getUserTag());
			info.put("o", StringUtils.nullToEmpty(DeviceInfoUtil.getOsVersion()));
			info.put("p", StringUtils.nullToEmpty(DeviceInfoUtil.getCountry2()));
			info.put("m", StringUtils.nullToEmpty(DeviceInfoUtil.getModel()));
			info.put("b", StringUtils.nullToEmpty(DeviceInfoUtil.getBrand()));
			info.put("ai", BIConfig.getAppKey());
			info.put("im", subscriberId);			
			info.put("sv", "V3.0.0");
			info.put("g", DeviceInfoUtil.getGoogleAccountName(mContext));

			DisplayMetrics dm = DeviceInfoUtil.getDisplayMetrics(mContext);
			if (dm != null) {
				// Height comes first. A 1920-high, 1080-wide screen gives "1920x1080".
				info.put("hw", dm.heightPixels+"x"+dm.widthPixels);
			}else {
				info.put("hw", "");
			}

			String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			// A missing, blank or whitespace-only Android ID becomes "0". Otherwise it is sent trimmed.
			if (androidId == null || TextUtils.isEmpty(androidId.trim())) {
				androidId = "0";
			}else {
				androidId = androidId.trim();
			}
			info.put("ad", androidId);

			info.put("pa", DeviceInfoUtil.getPackageName(mContext));

			String macAddress = DeviceInfoUtil.getMacAddress2(mContext);
			// An empty or null MAC address is reported as "0".
			if (TextUtils.isEmpty(macAddress)) {
				macAddress = "0";
			}else {
				macAddress = macAddress.trim();
			}
			
			info.put("mc", macAddress);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Returns the same shared JSONObject on every call. Static fields are collected only once, or
	 * again only while info is null or empty. t, nw, ln and la are overwritten on each call.
	 */
	public JSONObject getDeviceInfo() {
		Context mContext = BIConfig.getContext();
		
		if (info == null || info.length() <= 0) {
			synchronized (this) {
				if (info == null || info.length() <= 0) {
					collectInfo();
				}
			}
		}

		// 获取地理位置信息
		if (Prefs.isGpsEnabled(mContext)) {
			// 如果未指定使用GPS则不获取地理位置信息
			String[] location = DeviceInfoUtil.getLocation(mContext);
			// With fewer than two entries, the previous coordinates are kept (0 before any fix).
			if (location != null && location.length >= 2) {
				latitude = Double.parseDouble(location[0]);
				longitude = Double.parseDouble(location[1]);
			}
		}

		try {
			info.put("t", "" + System.currentTimeMillis());
			info.put("nw", StringUtils.nullToEmpty(DeviceInfoUtil.getNetworkType(mContext)));

			// 地理位置信息
			info.put("ln", latitude);
			info.put("la", longitude);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}
	
}
