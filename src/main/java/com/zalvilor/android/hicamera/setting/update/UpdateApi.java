/*
 * Retrofit declaration of the update check: a GET carrying this app's version code as a query
 * parameter, answered as UpdateResponseBean.
 */
package com.zalvilor.android.hicamera.setting.update;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UpdateApi {
    /**
     * The server answers data only when it has a version newer than versionCode.
     */
    @GET("/api/v1/appUpdate")
    Call<UpdateResponseBean> getUpdate(@Query("versionCode") int versionCode);
}
