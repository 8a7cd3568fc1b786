/*
 * Sets up a single helper instance and records in cacheDirPath where cache files go. It prefers
 * the app's external cache directory and falls back to the internal one when that is null.
 */
package com.zalvilor.android.app;

import android.content.Context;

import com.zalvilor.android.base.utils.StorageHelper;
import com.ralsadex.framework.storage.DirManager;

import java.io.File;

public class ExternalCacheHelper extends StorageHelper {
    public static String cacheDirPath;
    public static boolean initialized = false;

    /**
     * Returns true at once when an earlier call set initialized and the instance exists. Otherwise
     * it stores a new helper as the instance and takes initialized from initCacheDir's result.
     */
    public static boolean init(Context context){
        if(initialized && instance != null)
            return true;

        ExternalCacheHelper helper = new ExternalCacheHelper(context);
        instance = helper;
        initialized = helper.initCacheDir();
        return initialized;
    }

    private ExternalCacheHelper(Context context){
        super(context);
    }

    private DirManager cacheConfig = null;
    @Override public DirManager getDirManager() {
        return cacheConfig;
    }

    private boolean initCacheDir(){
        File cacheDir = getContext().getExternalCacheDir();
        cacheDirPath = (cacheDir == null ? getContext().getCacheDir() : cacheDir).toString();
        return false;
    }


}
