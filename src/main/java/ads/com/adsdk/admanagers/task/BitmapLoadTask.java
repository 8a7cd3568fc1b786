/*
 * Base for image downloads: a task is executed with one url, doInBackground fetches and decodes it
 * off the main thread, and onPostExecute calls the subclass's onLoaded only for a non-null bitmap.
 */
package ads.com.adsdk.admanagers.task;

import ads.com.adsdk.admanagers.util.AdUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs one image URL in the background and hands the decoded bitmap to {@link #onLoaded} on the
 * main thread. A failed download or an undecodable answer hands over nothing.
 */
abstract class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

    @Override
    protected final Bitmap doInBackground(String... urls) {
        try {
            // Only urls[0] is fetched; any further urls are ignored.
            HttpURLConnection urlc = (HttpURLConnection) new URL(urls[0]).openConnection();
            urlc.setRequestMethod("GET");
            urlc.setConnectTimeout(6000);
            urlc.setReadTimeout(6000);
            // Any status other than 200 falls through to null.
            if (urlc.getResponseCode() == 200) {
                InputStream is = urlc.getInputStream();
                byte[] bytes = AdUtils.readAllBytes(is);
                is.close();
                // decodeByteArray yields null for bytes it cannot decode.
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (Exception ex) {
            // A 6 s timeout, an I/O error and a missing url all end here and yield null.
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            onLoaded(bitmap);
        }
    }

    abstract void onLoaded(Bitmap bitmap);
}
