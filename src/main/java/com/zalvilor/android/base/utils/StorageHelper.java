/*
 * Abstract holder for a storage context and its DirManager, with one static current instance.
 */
package com.zalvilor.android.base.utils;

import android.content.Context;

import com.ralsadex.framework.storage.DirManager;

/** Base of the app's storage helpers: one current instance, with its context and directories. */
public abstract class StorageHelper {
    /**
     * This class only declares the slot and leaves filling it to subclasses.
     */
    protected static StorageHelper instance;

    private final Context context;

    protected StorageHelper(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract DirManager getDirManager();
}
