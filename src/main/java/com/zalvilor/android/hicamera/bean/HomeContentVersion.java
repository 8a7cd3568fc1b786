/*
 * A kept response with a status code and a version string, both as text.
 */
package com.zalvilor.android.hicamera.bean;

import android.support.annotation.Keep;

/**
 * Answer of GET /api/v1/recommendPlay/version: code "0" and the version in data.
 */
@Keep
public class HomeContentVersion {
    public String code;
    public String data;
}
