/*
 * A plain data pair: a filter identifier and its saved intensity.
 */
package com.zalvilor.android.hicamera.bean;

/**
 * Intensity (0..100) kept for one filter; type is its model name or FilterType name.
 */
public class FilterBean {
    public String type;
    public int progress;
}
