/*
 * Retrofit endpoint that posts the largest stored material id of each chartlet type and receives
 * which type tabs should show a red dot.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.type;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ChartletRedDotApi {
    /**
     * Body: JSON object of type id to the largest material id stored for it.
     */
    @POST("/api/v1/chartlet/type/redDot")
    Call<ChartletRedDotResponseBean> submitMaterial(@Body RequestBody body);
}
