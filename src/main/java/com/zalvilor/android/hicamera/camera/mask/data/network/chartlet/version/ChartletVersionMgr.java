/*
 * Asks the server for the current chartlet version and reports whether it is newer than the one
 * ChartletTypeMgr.getTypes last saved under VERSION, so callers know when to fetch again.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.version;

import retrofit2.Call;
import retrofit2.Response;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.UrlProvider;
import com.zalvilor.android.cameralib.network.ApiClient;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.util.PreferenceUtils;

import java.io.IOException;

public class ChartletVersionMgr {
	public static final String VERSION = "mask_version";

	public static boolean checkVersion() {
		ChartletVersionApi api = ApiClient.getInstance(HiApplication.getContext(),
				UrlProvider.get()).getClient().create(ChartletVersionApi.class);
		Call<ChartletVersion> call = api.checkVersion();
		try {
			Response<ChartletVersion> response = call.execute();
			if (response != null) {
				ChartletVersion cversion = response.body();
				String version = PreferenceUtils.getString(HiApplication.getContext(), VERSION,
						"0");
				// Both values are parsed as integers. With nothing saved, the default "0" makes
				// any positive server version newer; saved "12" against server "13" gives true,
				// and against "12" gives false. A non-numeric or null value throws
				// NumberFormatException, which is caught below and gives false.
				if (cversion != null && Integer.valueOf(cversion.data) > Integer.valueOf(version)){
					return true;
				}
			}
		} catch (IOException | NumberFormatException e) {
			if (LogUtils.isLoggable())
				LogUtils.logException(e);
		}
		return false;
	}
}
