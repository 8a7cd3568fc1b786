/*
 * Two ways to find a process name: by pid from the running app process list, or from
 * /proc/self/cmdline.
 */
package com.ralsadex.sdk.bi.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Process facts (the upload header is built by bi.device.DeviceInfo).
 */
public class DeviceInfo {

	/**
	 * The name of the running process with this pid, or null.
	 */
	public static String getProcessName(Context context, int pid) {
		// Any failure, such as a missing service, ends in null.
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			if (processes != null) {
				for (ActivityManager.RunningAppProcessInfo info : processes) {
					if (info.pid == pid) {
						return info.processName;
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The process name from /proc/self/cmdline.
	 */
	public static String getCurrentProcessName() throws IOException {
		FileInputStream in = new FileInputStream("/proc/self/cmdline");
		try {
			byte[] buf = new byte[256];
			// cmdline holds NUL-separated arguments; only the first, up to 256 bytes, is kept, and
			// an empty read (len -1) yields an empty string.
			int len = in.read(buf);
			int end = 0;
			while (end < len && buf[end] != 0) {
				end++;
			}
			return new String(buf, 0, end, "UTF-8").trim();
		} finally {
			in.close();
		}
	}
}
