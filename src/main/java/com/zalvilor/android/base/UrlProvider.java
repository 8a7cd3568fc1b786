/*
 * Builds the content server's URLs from a base that the hicamera.content.url system property can
 * override.
 */
package com.zalvilor.android.base;

import android.content.Context;

import com.zalvilor.android.cameralib.app.BaseApplication;
import com.zalvilor.android.hicamera.R;

/**
 * The content server's addresses. The base URL is the system property
 * {@link #BASE_URL_PROPERTY} when set, else the string resource content_base_url.
 */
public class UrlProvider {
    public static final String BASE_URL_PROPERTY = "hicamera.content.url";

    public static String getBaseUrl() {
        // The system property is checked on every call, so setting it at runtime redirects later
        // URLs.
        String url = System.getProperty(BASE_URL_PROPERTY);
        // The base from resources is read through BaseApplication's context, while the path
        // methods use the caller's context.
        return url != null ? url : BaseApplication.getContext().getString(R.string.content_base_url);
    }

    public static String get() {
        return getBaseUrl();
    }

    public static String getPreloadUrl(Context context) {
        // The base and the path are joined as they stand, with no slash added between them.
        return getBaseUrl() + context.getString(R.string.content_preload_path);
    }

    public static String getHomeUrl(Context context) {
        return getBaseUrl() + context.getString(R.string.content_home_path);
    }
}
