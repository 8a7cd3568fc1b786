/*
 * Maps each download state to a fixed int and back, using a linear scan of values(). The ints must
 * stay unique and unchanged, because records saved with them are read back through valueOf(int).
 */
package com.zalvilor.android.hicamera.camera.mask;

/**
 * Download state of a material. The int value is what Material parcels and MaterialDao stores.
 */
public enum DownloadStatus {
    INIT(0), WAIT(1), DOWNLOADING(2), DOWNLOADED(3), FAILED(4);

    private final int value;

    DownloadStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * An unknown value reads back as INIT.
     */
    public static DownloadStatus valueOf(int value) {
        for (DownloadStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return INIT;
    }
}
