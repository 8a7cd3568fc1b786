/*
 * Declares the storage directories for a namespace. getDirConfigs returns one DirConfig per
 * DirType, built from the type's string name and path, in the order mask then frame.
 */
package com.zalvilor.android.app;

import android.content.Context;

import com.zalvilor.android.base.utils.DirType;
import com.ralsadex.framework.storage.DirConfig;
import com.ralsadex.framework.storage.StorageConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DirectoryConfig extends StorageConfig {
    public DirectoryConfig(Context context, String namespace) {
        super(context, namespace);
    }

    @Override protected Collection<DirConfig> getDirConfigs() {
        List<DirConfig> configs = new ArrayList<>();
        configs.add(buildDirConfig(DirType.mask));
        configs.add(buildDirConfig(DirType.frame));
        return configs;
    }

    private DirConfig buildDirConfig(DirType type){
        DirConfig config = new DirConfig(type.toString(), null);
        config.setPath(type.getPath());
        // A cache-type directory is cleaned automatically with an expiry of 24 × 60 × 60 × 1000 =
        // 86,400,000 ms, one day.
        if(type.equals(DirType.cache)){
            config.setAutoClean(true);
            config.setExpiry(24 * 60 * 60 * 1000l);
        }
        return config;
    }

}
