/*
 * Prepares a path for use as a directory: it deletes a plain file occupying the path, then makes
 * the parent directories; the path itself is not created.
 */
package com.ralsadex.framework.io;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** Makes path ready to be a directory: a plain file in its place goes, its parents are made. */
    public static boolean prepare(String path) {
        File file = new File(path);
        if (file.isFile() && !file.delete()) {
            return false;
        }
        File parent = file.getParentFile();
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }
}
