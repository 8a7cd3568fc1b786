/*
 * Retrofit interface with two GET calls, one for the splash screen ad and one for the mask picture
 * view ad, both parsed into SplashScreenAdResponseBean.
 */
package com.zalvilor.android.hicamera.content;

import com.zalvilor.android.hicamera.bean.SplashScreenAdResponseBean;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SplashAdApi {
    @GET("/api/v2/clouds/advertise/splashScreen")
    Call<SplashScreenAdResponseBean> fetchSplashScreenAd();
    
    @GET("/api/v2/clouds/advertise/maskPicView")
    Call<SplashScreenAdResponseBean> fetchMaskPicAd();
}
