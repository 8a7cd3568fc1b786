/*
 * Static entry that returns a new ApiBuilder for the given context and base URL.
 */
package com.zalvilor.android.cameralib.net;

import android.content.Context;

/** Another name of ApiBuilder.create. */
public class ApiClientFactory {

    public static ApiBuilder create(Context context, String baseUrl) {
        return ApiBuilder.create(context, baseUrl);
    }
}
