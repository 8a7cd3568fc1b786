/*
 * Holds a single OkHttpClient slot in a volatile static field.
 */
package com.zalvilor.android.hicamera.content;

import okhttp3.OkHttpClient;

public class OkHttpHolder {
    private static volatile OkHttpClient client;
}
