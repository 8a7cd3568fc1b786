/*
 * Stand-in for Wink's download record (the library is not served). Callers hold one record under
 * four names: DownloadInfo, DownloadRequest, DownloadEntity and DownloadTask, each a subclass of
 * the one before; the manager creates DownloadTasks.
 */
package com.wcc.wink.request;

public class DownloadInfo {
    /** The only type this stand-in downloads: a plain file. */
    public static final int TYPE_FILE = 1;

    private final int id;
    private final String url;
    private final String key;
    private final String filePath;
    private final int priority;
    private volatile int state = DownloadState.intialized.value();
    private volatile int progress;

    DownloadInfo(int id, String url, String key, String filePath, int priority) {
        this.id = id;
        this.url = url;
        this.key = key;
        this.filePath = filePath;
        this.priority = priority;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public String getTag() {
        return key;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getLocalPath() {
        return filePath;
    }

    public int getPriority() {
        return priority;
    }

    public int getType() {
        return TYPE_FILE;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Percent done, 0..100. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
