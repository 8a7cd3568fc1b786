/*
 * Retrofit endpoint that fetches the list of chartlet types with their version.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.type;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ChartletTypeApi {
    @GET("/api/v1/chartlet/type")
    Call<ChartletTypeBean> getMaterialType();
}
