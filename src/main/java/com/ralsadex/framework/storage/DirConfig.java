/*
 * Mutable settings for one named directory with an optional parent. Path, auto-clean flag and
 * expiry are set after construction and start as null, false and zero.
 */
package com.ralsadex.framework.storage;

/** One named directory: its path, and whether its files are cleaned after an expiry. */
public class DirConfig {
    private final String name;
    private final DirConfig parent;
    private String path;
    private boolean autoClean;
    private long expiry;

    public DirConfig(String name, DirConfig parent) {
        this.name = name;
        this.parent = parent;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAutoClean(boolean autoClean) {
        this.autoClean = autoClean;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }
}
