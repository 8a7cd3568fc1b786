/*
 * Event object that carries the finished task to its listeners.
 */
package com.zalvilor.android.hicamera.camera.mask.download;

import com.wcc.wink.request.DownloadEntity;
import com.wcc.wink.request.DownloadTask;

/** A Wink download finished; DownloadModule publishes it, AutoDownloadManager listens. */
public class DownloadCompletedEvent {
    public final DownloadTask task;

    public DownloadCompletedEvent(DownloadEntity entity) {
        // The cast throws ClassCastException when the entity is not a DownloadTask, and then no
        // event is built.
        this.task = (DownloadTask) entity;
    }
}
