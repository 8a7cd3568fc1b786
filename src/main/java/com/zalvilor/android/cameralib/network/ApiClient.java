/*
 * Caches one Retrofit per base URL string for the life of the process; entries are never removed.
 */
package com.zalvilor.android.cameralib.network;

import android.content.Context;

import com.zalvilor.android.cameralib.net.ApiBuilder;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

/** One Retrofit per base URL, built by ApiBuilder on first use. */
public class ApiClient {
    private static final Map<String, ApiClient> clients = new HashMap<>();

    private final Retrofit retrofit;

    private ApiClient(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    /**
     * Synchronized, so two first calls for the same URL build only one client. Keys compare as
     * exact strings, so a URL that differs only in letter case gets its own client.
     */
    public static synchronized ApiClient getInstance(Context context, String baseUrl) {
        ApiClient client = clients.get(baseUrl);
        if (client == null) {
            client = new ApiClient(ApiBuilder.create(context, baseUrl).build());
            clients.put(baseUrl, client);
        }
        return client;
    }

    public Retrofit getClient() {
        return retrofit;
    }
}
