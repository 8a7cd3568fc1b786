/*
 * Performs the update check synchronously and reduces every outcome to a response or null.
 */
package com.zalvilor.android.hicamera.setting.update;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.UrlProvider;
import com.zalvilor.android.cameralib.net.ApiBuilder;
import com.zalvilor.android.cameralib.utils.AppInfoUtils;
import com.ralsadex.framework.log.LogUtils;

import retrofit2.Response;

public class UpdateMgmt {

    /**
     * Blocking query for a version newer than this one. Returns the response when its code is
     * "0" (its data is null when there is no newer version), else null.
     */
    public static UpdateResponseBean getUpdateContents() {
        try {
            // A new Retrofit client is built for each call, and execute blocks the calling thread
            // until the answer or a failure arrives.
            Response<UpdateResponseBean> response = new ApiBuilder(HiApplication.getContext(), UrlProvider.getBaseUrl())
                    .build().create(UpdateApi.class).getUpdate(AppInfoUtils.getVersionCode()).execute();
            // For a non-2xx status Retrofit's body() is null, which falls through to null just
            // like a non-"0" code.
            UpdateResponseBean info = response.body();
            if (info != null && "0".equals(info.code)) {
                return info;
            }
        } catch (Exception e) {
            // Network and parsing failures are logged only in debug builds; callers see null
            // either way.
            if (LogUtils.isDebug()) {
                LogUtils.logException(e);
            }
        }
        return null;
    }
}
