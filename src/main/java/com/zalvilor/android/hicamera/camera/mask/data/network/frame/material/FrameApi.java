/*
 * Retrofit endpoints that fetch frame material lists, either the hot ones or those of one type id.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.frame.material;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FrameApi {
    @GET("/api/v1/frame/material/hot")
    Call<FrameBean> getMaterialHot();

    @GET("/api/v1/frame/material")
    Call<FrameBean> getMaterial(@Query("typeId") int typeId);
}
