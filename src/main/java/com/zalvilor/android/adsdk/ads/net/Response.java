/*
 * Pairs a parsed result with its cache key and declares the success and error callbacks.
 */
package com.zalvilor.android.adsdk.ads.net;

/**
 * Parsed answer of a request.
 */
public class Response<T> {
    public final T result;
    /** The response's cache key (its ETag), or null. */
    public final String cacheEntry;

    private Response(T result, String cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
    }

    public static <T> Response<T> success(T result, String cacheEntry) {
        return new Response<>(result, cacheEntry);
    }

    /**
     * This is the success counterpart of ErrorListener; Request itself only calls the error
     * listener.
     */
    public interface Listener<T> {
        void setResult(T result);
    }

    public interface ErrorListener {
        void setError(NetError error);
    }
}
