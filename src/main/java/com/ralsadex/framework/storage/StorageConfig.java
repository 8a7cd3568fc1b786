/*
 * Base holding a context and a namespace; subclasses supply the DirConfig entries that describe
 * the namespace's directories.
 */
package com.ralsadex.framework.storage;

import android.content.Context;

import java.util.Collection;

/** The directories of one namespace; a subclass names them. */
public abstract class StorageConfig {
    protected final Context context;
    protected final String namespace;

    public StorageConfig(Context context, String namespace) {
        this.context = context;
        this.namespace = namespace;
    }

    protected abstract Collection<DirConfig> getDirConfigs();
}
