/*
 * Reports the device's CPU ABIs once per install and manages a home-screen shortcut through the
 * legacy launcher broadcast. reportCpuAbi guards itself with its own "isFirstGet" flag. The
 * shortcut flag is read and written only through isShortcutCreated and setShortcutCreated.
 * createShortcut never sets that flag, so the caller must record success to avoid asking again.
 */
package com.zalvilor.android.hicamera.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.utils.ShortcutExistsChecker;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.share.SharePreferenceHelper;
import com.zalvilor.android.hicamera.splash.SplashActivity;
import com.ralsadex.framework.log.LogUtils;

import java.util.HashMap;

/**
 * 给首次安装的用户创建快捷方式
 */
public class ShortcutHelper {
	private static final String SHORTCUT_KEY = "alice_app_short";

	/**
	 * 判断用户首次使用app时上报相应的cpu类型
	 */
	public static void reportCpuAbi(Context context) {
		boolean isFirst = PrefsUtils.getBoolean2(context, "isFirstGet", true);
		if (isFirst) {
			// The flag is cleared before reporting, so a failed report is not retried on a later
			// launch.
			PrefsUtils.putBoolean(context, "isFirstGet", false);
			try {
				String[] abis;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					abis = Build.SUPPORTED_ABIS;
				} else {
					// Older devices expose only two ABI fields, and either may be empty.
					abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
				}
				if (abis != null) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < abis.length; i++) {
						// Each ABI is followed by a comma, so two ABIs give
						// "arm64-v8a,armeabi-v7a,". Only an empty array produces the "none"
						// report.
						sb.append(abis[i]).append(",");
					}
					String cpuAbi = sb.toString();
					if (!TextUtils.isEmpty(cpuAbi)) {
						HashMap<String, String> maps = new HashMap<>();
						maps.put("cpu_type", cpuAbi);
						Analytics.getInstance().reportEvent(context, "cpu", maps);
					} else {
						HashMap<String, String> maps = new HashMap<>();
						maps.put("cpu_type", "none");
						Analytics.getInstance().reportEvent(context, "cpu", maps);
					}
				}

			} catch (Exception e) {
				if (LogUtils.isDebug()) {
					LogUtils.logException(e);
				}
			}
		}

	}

    /**
     * 检测有没有创建过桌面快捷方式
     */
    public static boolean isShortcutCreated(){
        // Both methods share SHORTCUT_KEY, so this reads whatever setShortcutCreated last stored,
        // or false if it was never set.
        return SharePreferenceHelper.getBoolean(
                HiApplication.getInstance(),SHORTCUT_KEY, false);
    }

    /**
     * 是否创建过快捷方式
     *
     * @param flag 值
     */
    public static void setShortcutCreated(boolean flag){
        SharePreferenceHelper.putBoolean(HiApplication.getInstance(), SHORTCUT_KEY, flag);
    }

	/**
	 * 创建快捷方式
	 */
	public static void createShortcut(Context mActivity) {
		try {
			/** 创建快捷方式的Intent */
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

			/* 取得应用程序的名称 */
			String title = mActivity.getResources().getString(R.string.app_name);

			/* 取得要使用的图标 */
			Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
					HiApplication.getInstance(), R.drawable.icon_alice);

			/* 启动的程序 */
			Intent startProgram = new Intent(mActivity, SplashActivity.class);

			// MAIN with LAUNCHER makes the shortcut open the app the same way its launcher icon
			// does.
			startProgram.setAction(Intent.ACTION_MAIN);
			startProgram.addCategory(Intent.CATEGORY_LAUNCHER);

			// 设置false表示不再创建
			shortcutIntent.putExtra("duplicate", false);
			/* 设置名称 */
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			/* 设置图标 */
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			/* 设置启动的程序 */
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startProgram);
			// The broadcast is sent only when ShortcutExistsChecker finds no shortcut with this
			// title and intent. Any exception is printed and not passed on.
			if (!ShortcutExistsChecker.exists(mActivity, title, startProgram)) {
				mActivity.sendBroadcast(shortcutIntent);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
