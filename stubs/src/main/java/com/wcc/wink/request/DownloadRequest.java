/* Stand-in: Wink's download record as MaterialFragment names it (see DownloadInfo). */
package com.wcc.wink.request;

public class DownloadRequest extends DownloadInfo {
    DownloadRequest(int id, String url, String key, String filePath, int priority) {
        super(id, url, key, filePath, priority);
    }
}
