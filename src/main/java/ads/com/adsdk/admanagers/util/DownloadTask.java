/*
 * Performs one HTTP GET for AdUtils.downloadAsync on its worker thread and reports to an
 * AdDataCallback on that same thread. A 200 status passes the whole body to onDataLoaded; anything
 * else calls onFailure.
 */
package ads.com.adsdk.admanagers.util;

import ads.com.adsdk.admanagers.callback.AdDataCallback;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadTask implements Runnable {
    private AdDataCallback callback;
    private String url;

    DownloadTask(String pUrl, AdDataCallback pCallback) {

        url = pUrl;
        callback = pCallback;
    }

    @Override
    public final void run() {
        try {
            URL url = new URL(this.url);
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestMethod("GET");
            // Only the connect step is bounded, at 6000 ms.
            urlc.setConnectTimeout(6000);
            urlc.setDoInput(true);
            int code = urlc.getResponseCode();
            // Any status other than 200 reports failure code 1. Exceptions are printed and also
            // report failure code 1.
            if (code == 200) {
                InputStream is = urlc.getInputStream();
                byte[] bytes = AdUtils.readAllBytes(is);
                if (bytes != null) {
                    callback.onDataLoaded(bytes);
                }
            } else {
                callback.onFailure(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onFailure(1);
        }
    }
}
