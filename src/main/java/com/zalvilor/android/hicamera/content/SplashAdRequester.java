/*
 * Fetches splash-screen advertising data with Retrofit against the app's base URL, through one of
 * two SplashAdApi endpoints. Each method builds a fresh client and executes the call on the
 * calling thread. It returns the parsed body only when its code field equals "0"; any other code,
 * an empty body or an I/O error gives null.
 */
package com.zalvilor.android.hicamera.content;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.UrlProvider;
import com.zalvilor.android.cameralib.network.NetworkFactory;
import com.zalvilor.android.hicamera.bean.SplashScreenAdResponseBean;
import com.ralsadex.framework.log.LogUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class SplashAdRequester {

    /**
     * Blocks until the request finishes, so callers must be off the main thread; null means no
     * usable ad.
     */
    public static SplashScreenAdResponseBean fetchSplashAd() {
        Call<SplashScreenAdResponseBean> call =
                NetworkFactory.create(HiApplication.getContext(), UrlProvider.getBaseUrl())
                        .build().create(SplashAdApi.class).fetchSplashScreenAd();
        try {
            Response<SplashScreenAdResponseBean> response = call.execute();
            if (response != null) {
                SplashScreenAdResponseBean responseBean = response.body();
                // The constant is on the left, so a null code safely fails the comparison and
                // yields null.
                if (responseBean != null && "0".equals(responseBean.code)) {
                    return responseBean;
                }
            }
        } catch (IOException e) {
            if (LogUtils.isEnabled()) {
                LogUtils.print(e);
            }
        }

        return null;
    }

    /**
     * Performs a live request like fetchSplashAd, only against fetchMaskPicAd; no stored result is
     * read here.
     */
    public static SplashScreenAdResponseBean fetchSplashAdCached() {
        Call<SplashScreenAdResponseBean> call =
                NetworkFactory.create(HiApplication.getContext(), UrlProvider.getBaseUrl())
                        .build().create(SplashAdApi.class).fetchMaskPicAd();
        try {
            // Retrofit gives a null body for non-2xx responses, so those also end in null.
            Response<SplashScreenAdResponseBean> response = call.execute();
            if (response != null) {
                SplashScreenAdResponseBean responseBean = response.body();
                if (responseBean != null && "0".equals(responseBean.code)) {
                    return responseBean;
                }
            }
        } catch (IOException e) {
            // Errors are printed only when logging is enabled and are otherwise swallowed.
            if (LogUtils.isEnabled()) {
                LogUtils.print(e);
            }
        }

        return null;
    }
}
