package com.zalvilor.android.hicamera.util;

/**
 * File names from URLs: "http://h/a/b.png?x=1" gives "b.png", or "b" without extension.
 */
public class UrlUtils {

    /**
     * Everything after the last "/" of the part before "?". A URL ending in "/" gives "".
     */
    public static String getFullFileName(String url) {
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFileName(String url) {
        String name = getFullFileName(url);
        int dot = name.lastIndexOf('.');
        // Only the last dot counts: "x/y.tar.gz" gives "y.tar", and a name without a dot is
        // returned whole.
        return dot < 0 ? name : name.substring(0, dot);
    }
}
