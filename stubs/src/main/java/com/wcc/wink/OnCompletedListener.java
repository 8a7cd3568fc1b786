/* Stand-in: hears each download that completed. */
package com.wcc.wink;

import com.wcc.wink.request.DownloadEntity;

public interface OnCompletedListener {
    void onCompleted(Wink wink, DownloadEntity entity);
}
