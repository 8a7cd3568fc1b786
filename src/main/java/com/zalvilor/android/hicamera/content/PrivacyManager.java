/*
 * Fetches the user agreement with a blocking call on the calling thread and returns the parsed
 * body. Unlike the other managers, it builds its client through the ApiBuilder constructor and
 * checks no response code. It also turns every exception, not only IOException, into a null return
 * without logging.
 */
package com.zalvilor.android.hicamera.content;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.UrlProvider;
import com.zalvilor.android.cameralib.net.ApiBuilder;
import com.zalvilor.android.hicamera.bean.PrivacyResponseBean;

import retrofit2.Call;
import retrofit2.Response;

public class PrivacyManager {
    public static PrivacyResponseBean fetchPrivacy() {

        Call<PrivacyResponseBean> call = new ApiBuilder(HiApplication.getContext(),
                UrlProvider.getBaseUrl()).build().create(PrivacyApi.class).fetchUserAgreement();

        try {
            Response<PrivacyResponseBean> response = call.execute();
            if (response != null) {
                if (response.body() != null) {
                    return response.body();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
