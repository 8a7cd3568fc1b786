/*
 * Static entries to ApiBuilder; the one-argument form passes a null base URL, so calling build on
 * its result throws in Retrofit.
 */
package com.zalvilor.android.cameralib.network;

import android.content.Context;

import com.zalvilor.android.cameralib.net.ApiBuilder;

/** Another name of ApiBuilder.create; without a base URL it serves only createClient. */
public class NetworkFactory {

    public static ApiBuilder create(Context context, String baseUrl) {
        return ApiBuilder.create(context, baseUrl);
    }

    public static ApiBuilder create(Context context) {
        return ApiBuilder.create(context, null);
    }
}
