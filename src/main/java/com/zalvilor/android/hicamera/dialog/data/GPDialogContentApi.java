/*
 * Retrofit endpoint that fetches the rating popup configuration.
 */
package com.zalvilor.android.hicamera.dialog.data;

import retrofit2.Call;
import retrofit2.http.GET;

public interface GPDialogContentApi {
    @GET("/api/v1/gpPopupWindow")
    Call<GPDialogContentResponseBean> getHomeContent();
}
