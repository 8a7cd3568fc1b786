/*
 * Retrofit endpoint that fetches the list of frame types with their version.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.frame.type;

import retrofit2.Call;
import retrofit2.http.GET;

public interface FrameTypeApi {
    @GET("/api/v1/frame/type")
    Call<FrameTypeBean> getMaterialType();
}
