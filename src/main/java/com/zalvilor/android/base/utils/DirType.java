/*
 * Names each app storage folder and its relative path.
 */
package com.zalvilor.android.base.utils;

/** The app's storage directories, each with its path under the storage root. */
public enum DirType {
    /**
     * An enum name and its folder may differ, as mask uses "mask_new".
     */
    mask("mask_new"), frame("frame"), cache("cache");

    private final String path;

    DirType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
