/*
 * Produces configured OkHttp clients and Retrofit instances for one base URL; build creates a
 * fresh client on each call.
 */
package com.zalvilor.android.cameralib.net;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit of a server: an OkHttp client with 15 s timeouts and Gson bodies. The other
 * factory names (ApiClientFactory, NetworkFactory, ApiClient) hand out one of these.
 */
public class ApiBuilder {
    private static final long TIMEOUT_SECONDS = 15;

    private final Context context;
    private final String baseUrl;

    public ApiBuilder(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
    }

    public static ApiBuilder create(Context context, String baseUrl) {
        return new ApiBuilder(context, baseUrl);
    }

    /** The client, built from the given builder, or from a new one when it is null. */
    public OkHttpClient createClient(OkHttpClient.Builder builder) {
        // The timeouts are set on the given builder itself, overriding any it had; the write
        // timeout keeps OkHttp's default.
        return (builder != null ? builder : new OkHttpClient.Builder())
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    public Retrofit build() {
        // A null base URL makes Retrofit throw, and a URL with a path must end in '/'. Each call
        // builds a new client and a new Retrofit.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createClient(null))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
