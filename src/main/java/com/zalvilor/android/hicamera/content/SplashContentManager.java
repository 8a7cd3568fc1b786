/*
 * Fetches splash screen content with a blocking Retrofit call on the calling thread, building a
 * new API proxy from the UrlProvider base URL each time. The body is returned only when it is
 * present and its code is "0". A missing body, any other code or an IOException gives null, and
 * the exception is printed only when LogUtils is in debug mode. Callers must treat null as no
 * splash content being available.
 */
package com.zalvilor.android.hicamera.content;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.UrlProvider;
import com.zalvilor.android.cameralib.net.ApiBuilder;
import com.zalvilor.android.hicamera.bean.SplashContentResponseBean;
import com.ralsadex.framework.log.LogUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class SplashContentManager {

    public static SplashContentResponseBean fetchSplashContent() {

        Call<SplashContentResponseBean> call = ApiBuilder.create(HiApplication.getContext(),
                UrlProvider.getBaseUrl()).build().create(SplashContentApi.class).fetchSplashContent();

        try {
            Response<SplashContentResponseBean> response = call.execute();
            if (response != null) {
                SplashContentResponseBean result = response.body();
                if (result != null && "0".equals(result.code)) {
                    return result;
                }
            }
        } catch (IOException e) {
            if (LogUtils.isDebug()) {
                LogUtils.printException(e);
            }
        }
        return null;
    }
}
