/*
 * Callback interface through which connectivity changes reach the download code.
 */
package com.zalvilor.android.hicamera.camera.mask.download;

/**
 * Told by NetWorkReceiver when the connection changes: 0 = Wi-Fi lost, 1 = on Wi-Fi again.
 */
public interface DownloadListener {
    void onNetworkChanged(int networkType);
}
