/*
 * Covers file copies, PNG bitmaps stored under a key in the app's files folder, in-memory HTTP
 * downloads and named cache folders under HiApplication.filesDirPath. Cache paths flow from URL to
 * file name (UrlUtils) to folder (getCacheDir) to full path. Failures become false, null or ""
 * rather than exceptions, except in download.
 */
package com.zalvilor.android.hicamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralsadex.framework.log.LogUtils;
import com.zalvilor.android.app.HiApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * File helpers: copies, bitmaps kept under a key in the app's files folder, downloads, and the
 * cache folders under HiApplication.filesDirPath.
 */
public class FileUtils {
    /**
     * One client shared by every download, so its connection pool and threads are reused across
     * calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Returns false when the copy fails.
     */
    public static boolean copyFile(File src, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // A missing source throws FileNotFoundException, an IOException, so it also returns
            // false.
            out = new FileOutputStream(dest);
            IoUtils.copy(in, out);
            return true;
        } catch (IOException e) {
            if (LogUtils.isDebug()) LogUtils.logException(e);
            return false;
        } finally {
            // Both streams are closed on every path; closeQuietly skips whichever one was never
            // opened.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Returns the bitmap saved under key, or null.
     */
    public static Bitmap readBitmap(Context context, String key) {
        // key is used directly as a file name in getFilesDir. decodeFile returns null when the
        // file is absent or cannot be decoded.
        return BitmapFactory.decodeFile(new File(context.getFilesDir(), key).getPath());
    }

    public static void saveBitmap(Context context, String key, Bitmap bitmap) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(context.getFilesDir(), key));
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            if (LogUtils.isDebug()) LogUtils.logException(e);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Blocking GET of url; an HTTP error throws.
     */
    public static byte[] download(String url) throws Exception {
        // execute blocks the calling thread until the response headers arrive.
        Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            // The whole body is read into memory, so the size of what can be downloaded is bounded
            // by the heap.
            return response.body().bytes();
        } finally {
            // close runs even when the status check throws, releasing the connection back to
            // CLIENT's pool.
            response.close();
        }
    }

    /**
     * The folder dir under the app's files folder, made if missing; null without storage.
     */
    public static File getCacheDir(String dir) {
        // Null when HiApplication has no files path, for example when storage is unavailable.
        if (HiApplication.filesDirPath == null) {
            return null;
        }
        File file = new File(HiApplication.filesDirPath, dir);
        // isDirectory is tested first because mkdirs returns false for a folder that already
        // exists. A plain file with that name gives null.
        return file.isDirectory() || file.mkdirs() ? file : null;
    }

    /**
     * Path of name in the cache folder dir, or "" without storage.
     */
    public static String resolveCachePath(String name, String dir) {
        File cacheDir = getCacheDir(dir);
        // "" rather than null, so callers must check for an empty path before using it.
        return cacheDir == null ? "" : new File(cacheDir, name).getAbsolutePath();
    }

    public static String resolveUrlCachePath(String url, String dir) {
        // The query string is dropped, so "x/y.png?v=1" and "x/y.png?v=2" share the same cache
        // file.
        return resolveCachePath(UrlUtils.getFullFileName(url), dir);
    }
}
