/*
 * Carries why a request failed, with the HTTP status or 0 when no status was received.
 */
package com.zalvilor.android.adsdk.ads.net;

/**
 * A failed request: an HTTP error status (statusCode), or an I/O error (statusCode 0).
 */
public class NetError extends Exception {
    public final int statusCode;

    public NetError(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }
}
