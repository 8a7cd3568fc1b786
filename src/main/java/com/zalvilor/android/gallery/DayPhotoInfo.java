/*
 * A PhotoInfo subtype with no state of its own, built from the same path, folder name and
 * timestamp.
 */
package com.zalvilor.android.gallery;

/** A date header row in a photo list: shows the year, month and day of its timestamp. */
public class DayPhotoInfo extends PhotoInfo {
    private static final long serialVersionUID = 1L;

    public DayPhotoInfo(String path, String folderName, long timestamp) {
        super(path, folderName, timestamp);
    }
}
