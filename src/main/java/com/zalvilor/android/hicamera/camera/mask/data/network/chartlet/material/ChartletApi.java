/*
 * Retrofit endpoints that fetch chartlet material lists: the hot, new or default ones, or those of
 * one type id. Each call returns a ChartletBean, whose paths need its prefixes.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.material;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ChartletApi {
    @GET("/api/v1/chartlet/material/hot")
    Call<ChartletBean> getMaterialHot();

    @GET("/api/v1/chartlet/material/new")
    Call<ChartletBean> getMaterialNew();

    @GET("/api/v1/chartlet/material/default")
    Call<ChartletBean> getMaterialDefault();

    @GET("/api/v1/chartlet/material")
    Call<ChartletBean> getMaterial(@Query("typeId") int typeId);
}
