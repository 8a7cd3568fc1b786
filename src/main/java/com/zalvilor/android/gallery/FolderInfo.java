/*
 * A serializable holder for one photo folder: names, paths, count, the photo list and a cover
 * photo. Equality is defined by path alone.
 */
package com.zalvilor.android.gallery;

import java.io.Serializable;
import java.util.List;

/** A folder of photos: its name and path, the photo count, its photos and a cover photo. */
public class FolderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String path;
    public String folderName;
    public String folderPath;
    public int count;
    public List<PhotoInfo> photos;
    public PhotoInfo photo;

    /** The same folder by path, so that a reloaded list still finds the open one (FolderFragment). */
    @Override
    public boolean equals(Object o) {
        // Only path is compared, so two instances with different names, counts or photos are still
        // equal.
        return o instanceof FolderInfo && path != null && path.equals(((FolderInfo) o).path);
    }
}
