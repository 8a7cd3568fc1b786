/*
 * Holds one raw HTTP answer, unparsed.
 */
package com.zalvilor.android.adsdk.ads.net;

import java.util.Map;

/**
 * Raw answer of a request: status, body and headers (header names case-insensitive).
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    /**
     * Request.fetch fills this with the first value of each header, in a case-insensitive TreeMap.
     */
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
