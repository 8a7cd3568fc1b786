/*
 * Pulls the body's charset and the cache key out of a response's header map.
 */
package com.zalvilor.android.adsdk.ads.net.toolbox;

import com.zalvilor.android.adsdk.ads.net.NetworkResponse;

import java.util.Map;

/**
 * Reads the charset and the cache key from response headers.
 */
public class HttpHeaderParser {
    /** HTTP's default when Content-Type names no charset. */
    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    /**
     * For example, "text/html; charset=UTF-8" splits into "text/html" and " charset=UTF-8"; the
     * trimmed pair gives "UTF-8". Quotes around a value are kept.
     */
    public static String parseCharset(Map<String, String> headers) {
        // The exact header name matters only for maps that are not case-insensitive like the ones
        // from Request.fetch.
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return DEFAULT_CHARSET;
    }

    public static String parseCacheHeaders(NetworkResponse response) {
        // Gives null when the response has no ETag.
        return response.headers.get("ETag");
    }
}
