/*
 * Downloads a URL into a given file and reports the outcome through DownloadCallback.
 * downloadAsync uses an OkHttp client from NetworkFactory, and downloadSync uses HttpURLConnection
 * on the calling thread. Both stream the body in 2048-byte chunks, call onSuccess with the file
 * itself cast to T, and call onComplete on failure. If a read or write fails, the partly written
 * file is deleted, so a later call does not take it for a finished download. downloadAsync always
 * reuses an existing file, while downloadSync reuses it only when cache is true.
 */
package com.zalvilor.android.hicamera.content;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.network.NetworkFactory;
import com.zalvilor.android.hicamera.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {


    public static <T> void downloadAsync(String url, final File file,
                                         final DownloadCallback<T> callback) {
        // An existing file counts as done: onSuccess runs on the caller's thread and no request is
        // made.
        if (file.exists()) {
            callback.onSuccess((T) file);
        } else {
            Request request = new Request.Builder().url(url).build();
            NetworkFactory.create(HiApplication.getContext()).createClient((OkHttpClient.Builder) null).
                    newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures report only onComplete; the exception is not passed on.
                    callback.onComplete();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A status outside 200–299 is closed and reported as a failure without
                    // touching the file.
                    if (!response.isSuccessful()) {
                        response.close();
                        callback.onComplete();
                        return;
                    }
                    // Checked again because the file may have appeared while the request was in
                    // flight.
                    if (!file.exists()) {
                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len = 0;
                        long sum = 0;
                        FileOutputStream fos = null;
                        try {
                            response.body().contentLength();
                            is = response.body().byteStream();
                            fos = new FileOutputStream(file);
                            while ((len = is.read(buf)) != -1) {
                                sum += len;
                                fos.write(buf, 0, len);
                            }
                            fos.flush();
                            //加载完成
                            callback.onSuccess((T) file);

                        } catch (IOException e) {
                            // The output stream is closed before the delete, and the finally block
                            // closes both streams again.
                            IoUtils.closeQuietly(fos);
                            file.delete();
                            callback.onComplete();
                        } finally {
                            IoUtils.closeQuietly(is);
                            IoUtils.closeQuietly(fos);
                        }
                    } else {
                        callback.onSuccess((T) file);
                    }
                }

            });
        }
    }

    /**
     * Blocks the calling thread, with up to 30 seconds for connecting and for each read, so it
     * cannot run on the Android main thread.
     */
    public static <T> void downloadSync(String url, final File file,
                                         final DownloadCallback<T> callback, boolean cache) {
        // With cache false, an existing file is downloaded again and overwritten.
        if(cache == false  || !file.exists()) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(30 * 1000);
                conn.setReadTimeout(30 * 1000);
                // HttpURLConnection throws here for error statuses of 400 and above, which the
                // outer catch reports as onComplete.
                InputStream is = conn.getInputStream();
                byte[] buf = new byte[2048];
                int len = 0;
                long sum = 0;
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        sum += len;
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // Both streams are closed before onSuccess, so the callback receives a fully
                    // written file.
                    IoUtils.closeQuietly(is);
                    IoUtils.closeQuietly(fos);
                    //加载完成
                    callback.onSuccess((T) file);
                } catch (IOException e) {
                    IoUtils.closeQuietly(is);
                    IoUtils.closeQuietly(fos);
                    file.delete();
                    callback.onComplete();
                }
            } catch (Exception e) {
                // Covers failures before the file is opened, such as a malformed URL, a timeout or
                // an error status; nothing was written, so nothing is deleted.
                callback.onComplete();
            }
        } else {
            callback.onSuccess((T) file);
        }
    }
}
