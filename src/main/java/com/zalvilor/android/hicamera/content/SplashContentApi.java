/*
 * Retrofit interface with a single GET for splash content, parsed into SplashContentResponseBean.
 */
package com.zalvilor.android.hicamera.content;

import com.zalvilor.android.hicamera.bean.SplashContentResponseBean;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SplashContentApi {
    @GET("/api/v1/splashScreen")
    Call<SplashContentResponseBean> fetchSplashContent();
}
