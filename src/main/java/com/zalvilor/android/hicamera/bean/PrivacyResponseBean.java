/*
 * A kept response with a status code and the agreement text, both strings.
 */
package com.zalvilor.android.hicamera.bean;

import android.support.annotation.Keep;

/**
 * Answer of GET /api/v1/userAgreement: code "0" and the agreement text in data.
 */
@Keep
public class PrivacyResponseBean {
    public String code;
    public String data;
}
