/*
 * Keeps the width and height in dp in the parent class, which converts them to pixels for
 * adapters.
 */
package com.zalvilor.android.adsdk.ads;

import com.zalvilor.android.adsdk.ads.mediator.HkMediatorAdSize;

/**
 * The public name of a banner's size in dp.
 */
public class HkAdSize extends HkMediatorAdSize {
    public HkAdSize(int width, int height) {
        super(width, height);
    }
}
