/* Stand-in: hears every state change and progress step of Wink's downloads (worker thread). */
package com.wcc.wink;

import com.wcc.wink.request.DownloadEntity;
import com.wcc.wink.request.DownloadState;

public interface WinkCallback {
    void onStatusChanged(DownloadEntity entity, DownloadState state);

    void onProgressChanged(DownloadEntity entity);
}
