/*
 * Plain message object holding the key of the filter whose share requirement was met.
 */
package com.zalvilor.android.cameralib;

/** Published when a share-locked filter has been shared; filterKey is its model or type name. */
public class ShareEvent {
    public String filterKey;

    public ShareEvent(String filterKey) {
        this.filterKey = filterKey;
    }
}
