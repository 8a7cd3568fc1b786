/*
 * Carries a download notification as an event code plus the affected entity. statusChanged builds
 * a status-change event that also records the new state, while progress builds a progress event
 * whose state stays null.
 */
package com.zalvilor.android.download.support;

import com.wcc.wink.request.DownloadState;
import com.wcc.wink.request.DownloadEntity;

public class WinkEvent {

    public static final int EVENT_STATUS_CHANGE = 1;
    public static final int EVENT_PROGRESS = 2;

    public final int event;
    public final DownloadEntity entity;

    public DownloadState state;

    WinkEvent(int event, DownloadEntity entity) {
        this.event = event;
        this.entity = entity;
    }

    public static WinkEvent statusChanged(DownloadEntity entity, DownloadState state) {
        WinkEvent event =  new WinkEvent(EVENT_STATUS_CHANGE, entity);
        event.state = state;
        return event;
    }

    static WinkEvent progress(DownloadEntity entity) {
        return new WinkEvent(EVENT_PROGRESS, entity);
    }
}
