/*
 * Recognises out-of-memory failures by walking a throwable's cause chain, treating both
 * OutOfMemoryError and InflateException as matches. The remaining helpers format timestamps and
 * create directories.
 */
package com.zalvilor.android.base;

import android.content.Context;
import android.view.InflateException;

import com.ralsadex.framework.io.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * <pre>
 *  out of memory help class
 *
 *  </pre>
 **/
public class OomUtils {
    private static final String TAG = "OOMHelper";

    private static final String OOM_DIR = "oom";

    private static final String HPROF_EXTENSION = ".hprof";

    private OomUtils(){
    }

    /**
     * try handle out of memory
     * @param ex oom
     */
    public static boolean tryHandleOom(Context context, Throwable ex, String markTag) {
        return false;
    }

    /**
     * Checks ex and then at most four causes below it, five throwables in all, stopping early at a
     * null cause. A match wrapped five levels down returns false.
     */
    public static boolean isOutOfMemory(Throwable ex) {
        final int depth = 5;
        for( int i=0; null != ex && i < depth ; i++) {
            if(isOomError(ex)) {
                return true;
            }

            ex = ex.getCause();
        }

        return false;
    }

    private static boolean isOomError(Throwable ex) {
        if(null != ex && (ex instanceof OutOfMemoryError
                || ex instanceof InflateException
                )) {
            return true;
        }

        return false;
    }

    /**
     * The pattern uses no colons or spaces, only hyphens and one underscore.
     */
    private static String currentTimestamp() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

        return df.format(new Date(System.currentTimeMillis()));
    }

    private static boolean isExistingDir(File dir) {
        return dir != null && dir.isDirectory() && dir.exists();
    }

    /**
     * Returns false for null and true for a directory already present. Otherwise it calls
     * FileUtils.prepare on the path and returns what mkdirs reports.
     */
    private static boolean ensureDir(File dir) {
        if(null == dir) {
            return false;
        }

        if(!isExistingDir(dir)) {
            FileUtils.prepare(dir.getAbsolutePath());
            return dir.mkdirs();
        }

        return true;
    }
}
