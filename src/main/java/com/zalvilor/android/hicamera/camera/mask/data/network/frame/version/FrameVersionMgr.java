/*
 * Frame version check: compares the server's frame version with the one FrameTypeMgr.getTypes
 * saved under VERSION and returns true only when the server's is strictly greater.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.frame.version;

import retrofit2.Call;
import retrofit2.Response;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.UrlProvider;
import com.zalvilor.android.cameralib.network.ApiClient;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.util.PreferenceUtils;

import java.io.IOException;

public class FrameVersionMgr {
	public static final String VERSION = "frame_version";

	public static boolean checkVersion() {
		FrameVersionApi api = ApiClient.getInstance(HiApplication.getContext(),
				UrlProvider.get()).getClient().create(FrameVersionApi.class);
		Call<FrameVersion> call = api.checkVersion();
		try {
			Response<FrameVersion> response = call.execute();
			if (response != null && response.body() != null) {
				FrameVersion cversion = response.body();
				String version = PreferenceUtils.getString(HiApplication.getContext(),VERSION,
						"0");
				// Compares as integers: saved "4" against server "5" gives true. A value that is
				// not a number throws NumberFormatException and the method returns false, as it
				// also does on IOException or a missing body.
				if (Integer.valueOf(cversion.data) > Integer.valueOf(version)){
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
