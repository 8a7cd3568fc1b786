/*
 * Retrofit endpoint that fetches the current chartlet type version as a ChartletVersion.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.version;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ChartletVersionApi {
    @GET("/api/v1/chartlet/version")
    Call<ChartletVersion> checkVersion();
}
