/*
 * Supplies one process-wide TLS SSLContext and the platform's default HostnameVerifier, each
 * created on first request and cached in a static field. getSslContext builds the context through
 * createContext and initContext, then publishes it with a compare-and-set.
 */
package com.zalvilor.android.adsdk.ads.net.toolbox;

import com.zalvilor.android.adsdk.ads.util.Logger;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * A util for quickly get a shared ssl context and hostname verifier
 */
public class SslUtils {
    private static AtomicReference<SSLContext> sslContext = new AtomicReference<>(null);
    private static HostnameVerifier hostnameVerifier = null;

    /**
     * get a shared TLS ssl context
     */
    public static SSLContext getSslContext() {
        if (sslContext.get() != null) {
            return sslContext.get();
        }

        SSLContext ctx = SslUtils.createContext("TLS");
        initContext(ctx);

        // If another thread stored its context first, this set fails and the stored one is
        // returned, so concurrent first callers share one instance. If TLS is unavailable, ctx is
        // null, nothing is kept and the method returns null.
        sslContext.compareAndSet(null, ctx);

        return sslContext.get();
    }

    private static void initContext(SSLContext ctx) {
        if (ctx != null) {
            try {
                // default trust managers validate the server certificate chain
                ctx.init(null, null, new SecureRandom());
            } catch (KeyManagementException ex) {
                Logger.error(ex);
            }
        }
    }

    private static SSLContext createContext(String protocol) {
        SSLContext ctx = null;
        try {
            ctx = SSLContext.getInstance(protocol);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e);
        }

        return ctx;
    }

    /**
     * Caches HttpsURLConnection's default verifier on first call, and later calls return that
     * cached object.
     */
    public static HostnameVerifier getHostnameVerifier() {
        if (SslUtils.hostnameVerifier != null) {

            return SslUtils.hostnameVerifier;
        }

        SslUtils.hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        return SslUtils.hostnameVerifier;
    }
}
