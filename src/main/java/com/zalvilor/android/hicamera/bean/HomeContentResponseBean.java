/*
 * A kept response wrapper: a status code string and the home content payload.
 */
package com.zalvilor.android.hicamera.bean;

import android.support.annotation.Keep;

/**
 * Answer of GET /api/v1/recommendPlay.
 */
@Keep
public class HomeContentResponseBean {
    public String code;
    public HomeContentData data;
}
