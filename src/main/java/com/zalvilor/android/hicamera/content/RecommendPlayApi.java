/*
 * Retrofit endpoint definitions for the recommended-play home content and its version; each
 * returns an unexecuted Call for the caller to run.
 */
package com.zalvilor.android.hicamera.content;

import com.zalvilor.android.hicamera.bean.HomeContentResponseBean;
import com.zalvilor.android.hicamera.bean.HomeContentVersion;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RecommendPlayApi {

    @GET("/api/v1/recommendPlay")
    Call<HomeContentResponseBean> getRecommendPlay();

    @GET("/api/v1/recommendPlay/version")
    Call<HomeContentVersion> getRecommendPlayVersion();

}
