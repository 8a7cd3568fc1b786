/*
 * Small stream helpers: a close that swallows IOException and a buffered copy that leaves both
 * streams open.
 */
package com.zalvilor.android.hicamera.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    /**
     * Closes c, ignoring null and any IOException.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Copies in to out until the end of in; closes neither.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks, writing only the count actually read so a short last read adds no
        // stale bytes.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
