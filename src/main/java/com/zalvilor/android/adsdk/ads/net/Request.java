/*
 * Runs one HTTP exchange per request on a shared thread pool. The subclass constructor calls
 * start, which queues perform, and perform calls fetch to read the status, headers and body into a
 * NetworkResponse. A 2xx status is parsed and handed to deliverResponse. Any other status, and any
 * IOException, becomes a NetError for the error listener. The volatile canceled flag, which cancel
 * can set from any thread, is checked before each delivery.
 */
package com.zalvilor.android.adsdk.ads.net;

import com.zalvilor.android.adsdk.ads.net.toolbox.SslUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

/**
 * An HTTP request that starts itself on a background thread when made: its subclass's constructor
 * calls start. A 2xx answer is parsed and delivered; any other status or an I/O error goes to the
 * error listener. Nothing is delivered once cancelled.
 */
public abstract class Request<T> {
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    /**
     * Indexed by the Method constants, so GET=0 maps to "GET" and DELETE=3 to "DELETE"; both must
     * keep the same order.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};
    private static final int TIMEOUT_MS = 10000;
    /**
     * Shared by every request; a cached pool reuses idle threads and creates new ones when none
     * are free.
     */
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool();

    private final int method;
    private final String url;
    private Response.ErrorListener errorListener;
    private volatile boolean canceled;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    /** Starts the fetch; a subclass calls it last in its constructor, once its own fields are set. */
    protected final void start() {
        NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                perform();
            }
        });
    }

    private void perform() {
        NetworkResponse response;
        try {
            response = fetch();
        } catch (IOException e) {
            // Transport failures have no HTTP status, so they are reported with code 0 and the
            // exception kept as the cause.
            deliverError(new NetError(0, e.getMessage(), e));
            return;
        }
        // Integer division keeps only the hundreds digit: 204/100 is 2 and is parsed, while
        // 304/100 is 3 and 404/100 is 4, both reported as errors.
        if (response.statusCode / 100 != 2) {
            deliverError(new NetError(response.statusCode, "HTTP " + response.statusCode, null));
        } else if (!canceled) {
            deliverResponse(parseNetworkResponse(response).result);
        }
    }

    private NetworkResponse fetch() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(SslUtils.getSslContext().getSocketFactory());
            ((HttpsURLConnection) conn).setHostnameVerifier(SslUtils.getHostnameVerifier());
        }
        try {
            conn.setRequestMethod(METHODS[method]);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            // Case-insensitive keys make "content-type" and "Content-Type" the same lookup; the
            // status line's null key is skipped, and a repeated header keeps only its first value.
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null && !e.getValue().isEmpty()) {
                    headers.put(e.getKey(), e.getValue().get(0));
                }
            }
            // For 4xx and 5xx the body is on the error stream, which may be null, and then the
            // body is left empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            return new NetworkResponse(code, body.toByteArray(), headers);
        } finally {
            conn.disconnect();
        }
    }

    private void deliverError(NetError error) {
        // Read once into a local so the null check and the call use the same reference even if
        // cancel clears the field meanwhile.
        Response.ErrorListener listener = errorListener;
        if (!canceled && listener != null) {
            listener.setError(error);
        }
    }

    public void cancel() {
        // Only stops delivery: a fetch already running still completes, but its outcome is
        // dropped.
        canceled = true;
        clearListener();
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected void clearListener() {
        errorListener = null;
    }

    protected abstract void deliverResponse(T response);

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);
}
