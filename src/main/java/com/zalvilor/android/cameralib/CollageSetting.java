/*
 * Plain holder of one collage layout; callers set and read the public fields directly, and nothing
 * checks them.
 */
package com.zalvilor.android.cameralib;

/** One collage template: its aspect ratio, grid and icons. */
public class CollageSetting {
    public int ratioWidth;
    public int ratioHeight;
    public int rows;
    public int cols;
    public int iconResId;
    public int selectedIconResId;
}
