/*
 * Streams the entries of a zip archive one at a time and writes each one under a destination
 * folder, creating folders as it goes. An entry that would resolve outside that folder stops the
 * extraction with an IOException.
 */
package com.zalvilor.android.hicamera.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Extracts the zip file into the folder dest, made if missing.
     */
    public static void unzip(String zipPath, String dest) throws Exception {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                String destPath = new File(dest).getCanonicalPath();
                String filePath = file.getCanonicalPath();
                // Canonical paths are compared, so ".." segments and absolute names are resolved
                // before the check. The separator suffix stops a sibling folder such as "dest2"
                // from passing as a prefix of "dest".
                if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
                    throw new IOException("Zip entry is outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        IoUtils.copy(in, out);
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            in.close();
        }
    }
}
