/*
 * Reads app-wide facts once, in the static initializer, when the class is first used. It takes the
 * CHANNEL and IS_CN manifest meta-data values through readMetaData, and the version name and code
 * from the package manager, all through the context that BaseApplication.getContext() returns. The
 * getters then return those cached static fields, so later changes are not seen. Failures fall
 * back rather than throw: a missing CHANNEL gives "", a missing IS_CN leaves the flag false, and a
 * failed package lookup gives "" and 0.
 */
package com.zalvilor.android.cameralib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zalvilor.android.cameralib.app.BaseApplication;
import com.ralsadex.framework.log.LogUtils;

public class AppInfo {

    private static String versionName;
    private static int versionCode;
    public static final String CODE_PRIMARY = "9999";
    public static final String CODE_SECONDARY = "1001";
    private static final String BUILD_VERSION_KEY = "buildVersion";
    private static final String TAG = AppInfo.class.getSimpleName();
    private static final String GP_CHANNEL_KEY = "hawkGP";
    private static boolean cnFlag;
    private static String channel;

    static {
        loadChannelAndCnFlag();
        loadVersionInfo();
    }

    private static void loadChannelAndCnFlag() {
        String c = AppInfo.readMetaData(BaseApplication.getContext(), "CHANNEL");
        channel = c == null ? "" : c;
        String isCNStr = AppInfo.readMetaData(BaseApplication.getContext(), "IS_CN");
        // Boolean.parseBoolean returns true only for "true", ignoring case; any other non-empty
        // text such as "yes" gives false, as does an absent key.
        if (!TextUtils.isEmpty(isCNStr)) {
            try {
                cnFlag = Boolean.parseBoolean(isCNStr);
            } catch (Exception e) {
                if (LogUtils.isLoggable()) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    public static boolean isCn() {
        return cnFlag;
    }

    private static void loadVersionInfo() {
        Context context = BaseApplication.getContext();
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;

        } catch (Exception e) {
            versionName = "";
            versionCode = 0;
        }
    }

    public static String getVersionName() {
        return versionName;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getChannel() {return channel;}

    /**
     * Looks the key up in the application's meta-data bundle and returns its toString(), so an
     * integer value like 5 comes back as "5". It returns null when the key is absent, the bundle
     * is missing or the lookup throws.
     */
    public static String readMetaData(Context context, String key) {
        String value = null;
        Object temp = null;
        PackageManager localPackageManager = context.getPackageManager();
        try {
            ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if ((localApplicationInfo != null) && (localApplicationInfo.metaData != null)) {
                temp = localApplicationInfo.metaData.get(key);
            }
            if (temp != null) {
                value = temp.toString();
            }
        } catch (Exception localNameNotFoundException) {
            if (LogUtils.isLoggable()) {
                LogUtils.logException(localNameNotFoundException);
                LogUtils.error("ContextUtils", "Could not read the name(%s) in the manifest file.", key);
            }
        }
        return value;
    }

}
