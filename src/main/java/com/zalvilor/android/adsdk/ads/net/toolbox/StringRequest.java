package com.zalvilor.android.adsdk.ads.net.toolbox;

import com.zalvilor.android.adsdk.ads.net.NetworkResponse;
import com.zalvilor.android.adsdk.ads.net.Request;
import com.zalvilor.android.adsdk.ads.net.Response;

import java.io.UnsupportedEncodingException;

/**
 * A basic http request to deal with string type request result
 */
public class StringRequest extends Request<String> {
    /**
     * This is set to null by clearListener, after which deliverResponse drops results.
     */
    private Response.Listener<String> listener;

    /**
     * constructor
     *
     * @param method        http request method
     * @param url           url to access
     * @param listener      request result listener, return result if success
     * @param errorListener request result error listener, return error if failed
     */
    public StringRequest(int method, String url, Response.Listener<String> listener,
                             Response.ErrorListener errorListener)
    {
        super(method, url, errorListener);
        this.listener = listener;
        start();
    }

    @Override
    protected void clearListener() {
        super.clearListener();
        // After this no result is delivered, because deliverResponse checks for null.
        listener = null;
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.setResult(response);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The body is decoded with the charset HttpHeaderParser picks from the response
            // headers.
            parsed = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name falls back to the platform default charset instead of
            // failing the request.
            parsed = new String(response.data);
        }
        // The cache entry is derived from the same response headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

}
