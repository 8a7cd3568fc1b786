/*
 * Callback for a download: onSuccess receives the result of type T, and onComplete signals the
 * end.
 */
package com.zalvilor.android.hicamera.content;

public interface DownloadCallback<T> {
    public void onSuccess(T t);

    public void onComplete();
}
