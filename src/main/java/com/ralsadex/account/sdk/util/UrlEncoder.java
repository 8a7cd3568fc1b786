/*
 * Form-encodes a string as UTF-8, e.g. "a b&c" becomes "a+b%26c"; if UTF-8 were unsupported the
 * input would come back unchanged.
 */
package com.ralsadex.account.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * UTF-8 form encoding of url parts.
 */
public final class UrlEncoder {

    private UrlEncoder() {
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
