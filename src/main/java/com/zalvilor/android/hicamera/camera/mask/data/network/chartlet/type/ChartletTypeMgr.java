/*
 * Fetches chartlet type lists (category 0) and red-dot data from the server. Each call builds a
 * Retrofit interface through ApiClient and runs it synchronously with execute(), so callers must
 * stay off the main thread. getTypes also saves the server's version under
 * ChartletVersionMgr.VERSION, and ChartletVersionMgr.checkVersion compares against that saved
 * value, so fetching types keeps a later version check false until the server moves ahead.
 * Failures are logged and returned as null.
 */
package com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.type;

import retrofit2.Call;
import retrofit2.Response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.UrlProvider;
import com.zalvilor.android.cameralib.network.ApiClient;
import com.zalvilor.android.hicamera.camera.mask.data.model.Type;
import com.zalvilor.android.hicamera.camera.mask.data.network.chartlet.version.ChartletVersionMgr;
import com.ralsadex.framework.log.LogUtils;
import com.ralsadex.framework.util.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ChartletTypeMgr {
    private static final String TAG = "=== ChartletTypeMgr ===";

    static Comparator<Type> sort = new Comparator<Type>() {
        @Override
        public int compare(Type lhs, Type rhs) {
            return (lhs.id - rhs.id);
        }
    };

    /**
     * Returns the server's type list in server order with category forced to 0. Returns null when
     * there is no response or response body, or an IOException is thrown.
     */
    public static ArrayList<Type> getTypes() {
        Context context = HiApplication.getContext();
        ChartletTypeApi api = ApiClient.getInstance(HiApplication.getContext(), UrlProvider.get()).getClient()
                .create(ChartletTypeApi.class);
        Call<ChartletTypeBean> call = api.getMaterialType();
        try {
            Response<ChartletTypeBean> response = call.execute();
            // Saving the version here gives ChartletVersionMgr.checkVersion its baseline. An empty
            // type list still saves it and returns an empty list rather than null.
            if (response != null && response.body() != null) {
                // 将当前版本保存起来
                PreferenceUtils.put(context,
                        ChartletVersionMgr.VERSION,
                        response.body().data.version);                

                ArrayList<Type> types = response.body().data.types;
                for (Type type : types) {
                    // Category 0 marks these as chartlet types, the same value as
                    // MaterialDownloader.CATEGORY_CHARTLET; frame types get 1.
                    type.category = 0;
                }
                return types;
            }
        } catch (IOException e) {
            if (LogUtils.isLoggable())
                LogUtils.logException(e);
        }
        return null;
    }

    /**
     * 查询热度红点
     */
    public static ChartletRedDotResponseBean getTypeRedDots(String postJson) {
        Context context = HiApplication.getContext();
        if (LogUtils.isLoggable()) {
            LogUtils.debug(TAG, "postJson=" + postJson);
        }

        ChartletRedDotApi api = ApiClient.getInstance(HiApplication.getContext(),
                UrlProvider.get()).getClient().create(ChartletRedDotApi.class);

        /**
         * 以JSON对象的方式传值给服务端
         */
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // postJson goes out unchanged as the request body; nothing here parses or checks it.
        RequestBody body = okhttp3.RequestBody.create(JSON, postJson);
        Call<ChartletRedDotResponseBean> call = api.submitMaterial(body);
        try {
            Response<ChartletRedDotResponseBean> response = call.execute();
            if (null != response) {
                ChartletRedDotResponseBean responseBean = response.body();
                // Only a body whose code is exactly the string "0" counts as success. Any other
                // code, a missing body or any exception, not only IOException, gives null.
                if (null != responseBean && "0".equals(responseBean.code)) {
                    if (LogUtils.isLoggable()) {
                        Gson gson = new GsonBuilder().create();
                        LogUtils.debug(TAG, "返回的内容数据:" + gson.toJson(responseBean));
                    }
                    return responseBean;
                }
            }
        } catch (Exception e) {
            if (LogUtils.isLoggable())
                LogUtils.logException(e);
        }
        return null;
    }
}
