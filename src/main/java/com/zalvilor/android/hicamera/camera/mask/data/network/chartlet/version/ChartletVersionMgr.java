package com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.version;

import a.b;
import a.l;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.UrlProvider;
import com.zalvilor.android.cameralib.network.ApiClient;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.util.PreferenceUtils;

import java.io.IOException;

public class ChartletVersionMgr {
	public static final String VERSION = "mask_version";

	/**
	 * Returns true only when the server version is numerically greater than the one saved by
	 * ChartletTypeMgr.getTypes. A missing saved value reads as "0", so any server version above 0
	 * reports an update.
	 */
	public static boolean checkVersion() {
		ChartletVersionApi api = ApiClient.getInstance(HiApplication.getContext(),
				UrlProvider.get()).getClient().a(ChartletVersionApi.class);
		b<ChartletVersion> call = api.checkVersion();
		try {
			l<ChartletVersion> response = call.a();
			if (response != null) {
				ChartletVersion cversion = response.f();
				String version = PreferenceUtils.getString(HiApplication.getContext(), VERSION,
						"0");
				if (Integer.valueOf(cversion.data) > Integer.valueOf(version)){
					return true;
				}
			}
		} catch (IOException e) {
			if (LogUtils.isLoggable())
				LogUtils.logException(e);
		}
		return false;
	}
}
