/*
 * Static collectors of device, locale, account, location and network details. The riskier lookups
 * catch every exception and return a fallback, while the simple getters read Build, Locale or the
 * context directly.
 */
package com.ralsadex.sdk.bi.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device, app and network facts for the upload header. Calls that need a permission the app
 * lacks give null or "" instead of throwing.
 */
public class DeviceInfoUtil {

	public static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getLanguage2() {
		return Locale.getDefault().getLanguage();
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getCountry2() {
		return Locale.getDefault().getCountry();
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	/**
	 * The first Google account on the device, or "".
	 */
	public static String getGoogleAccountName(Context context) {
		try {
			// Account lookups can throw without the permission; the catch turns that into an empty
			// string.
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			if (accounts != null && accounts.length > 0) {
				return accounts[0].name;
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * {latitude, longitude} of the last known network or GPS fix, or null.
	 */
	public static String[] getLocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// The network provider's last fix is tried first; GPS is consulted only when it has
			// none, and no new fix is requested.
			Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location != null) {
				// Coordinates become strings by concatenation, e.g. a latitude of 12.5 gives
				// "12.5".
				return new String[]{"" + location.getLatitude(), "" + location.getLongitude()};
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The active network's type name ("WIFI", "MOBILE", ...), or "" without a network.
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = NetworkUtil.getActiveNetwork(context);
		// Delegates to NetworkUtil, so a lookup failure also gives an empty string.
		return info == null ? "" : info.getTypeName();
	}

	public static String getMacAddress2(Context context) {
		try {
			// The application context is used for the Wi-Fi service; any failure, including a
			// missing Wi-Fi manager, returns null.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}
}
