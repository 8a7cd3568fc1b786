/* Stand-in: Wink's download record as its callbacks name it (see DownloadInfo). */
package com.wcc.wink.request;

public class DownloadEntity extends DownloadRequest {
    DownloadEntity(int id, String url, String key, String filePath, int priority) {
        super(id, url, key, filePath, priority);
    }
}
