package com.zalvilor.android.cameralib;

/**
 * Returned by getSelectionAt. A position of -1 means no row, and then filter (also named item) is null.
 */
public class FilterSelection {
    public int position;
    public FilterItem filter;
    public FilterItem item;
}
