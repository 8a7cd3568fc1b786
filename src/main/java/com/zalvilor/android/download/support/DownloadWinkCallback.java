/*
 * Bridges Wink's download callbacks to the app's event bus. Each status change or progress tick
 * becomes a WinkEvent published through the NotificationCenter singleton. Subscribers such as
 * MaskCameraActivity's winkListener receive it there.
 */
package com.zalvilor.android.download.support;

import com.ralsadex.framework.notification.NotificationCenter;
import com.wcc.wink.WinkCallback;
import com.wcc.wink.request.DownloadEntity;
import com.wcc.wink.request.DownloadState;

/** Publishes Wink's state changes and progress as WinkEvents on the NotificationCenter. */
public class DownloadWinkCallback implements WinkCallback {

    @Override
    public void onStatusChanged(DownloadEntity entity, DownloadState state) {
        NotificationCenter.getInstance().publish(WinkEvent.statusChanged(entity, state));
    }

    @Override
    public void onProgressChanged(DownloadEntity entity) {
        NotificationCenter.getInstance().publish(WinkEvent.progress(entity));
    }
}
