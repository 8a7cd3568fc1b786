package com.wcc.wink;

import com.wcc.wink.request.DownloadEntity;

/** Stand-in: hears each download that completed. */
public interface OnCompletedListener {
    void onCompleted(Wink wink, DownloadEntity entity);
}
