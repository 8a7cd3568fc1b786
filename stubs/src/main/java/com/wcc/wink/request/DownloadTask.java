/* Stand-in: the download record the Wink manager creates and lists (see DownloadInfo). */
package com.wcc.wink.request;

public class DownloadTask extends DownloadEntity {
    public DownloadTask(int id, String url, String key, String filePath, int priority) {
        super(id, url, key, filePath, priority);
    }
}
