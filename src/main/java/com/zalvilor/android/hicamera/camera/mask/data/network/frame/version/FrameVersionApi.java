/*
 * Retrofit endpoint that fetches the current frame type version as a FrameVersion.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.frame.version;

import retrofit2.Call;
import retrofit2.http.GET;

public interface FrameVersionApi {
    @GET("/api/v1/frame/version")
    Call<FrameVersion> checkVersion();
}
