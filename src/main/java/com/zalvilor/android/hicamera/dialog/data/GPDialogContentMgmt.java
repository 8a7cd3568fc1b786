/*
 * Fetches the dialog content from the server with a blocking Retrofit call built from the app
 * context and base URL. It returns the response bean only when its code is "0". A missing body,
 * any other code or an IOException gives null, and the exception is logged only in debug builds.
 */
package com.zalvilor.android.hicamera.dialog.data;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.UrlProvider;
import com.zalvilor.android.cameralib.net.ApiClientFactory;
import com.ralsadex.framework.log.LogUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class GPDialogContentMgmt {

    //从服务端请求数据
    public static GPDialogContentResponseBean getGPDialogContents() {
        Call<GPDialogContentResponseBean> call = ApiClientFactory.create(HiApplication.getAppContext(), UrlProvider.getBaseUrl()).build().create(GPDialogContentApi.class).getHomeContent();
        try {
            // execute() runs the request synchronously on the calling thread, so this method must
            // not be called from the UI thread.
            Response<GPDialogContentResponseBean> body = call.execute();
            if (body != null) {
                GPDialogContentResponseBean info = body.body();
                //请求接口成功 code=0
                if (info != null && "0".equals(info.code)) {
                    return info;
                }
            }
        } catch (IOException e) {
            if (LogUtils.isDebug()) {
                LogUtils.logException(e);
            }
        }
        return null;
    }
}
