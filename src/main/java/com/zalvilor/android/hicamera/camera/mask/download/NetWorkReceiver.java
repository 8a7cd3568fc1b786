/*
 * BroadcastReceiver that reduces each connectivity broadcast to a single Wi-Fi-or-not flag and
 * passes it to one DownloadListener.
 */
package com.zalvilor.android.hicamera.camera.mask.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Turns Wi-Fi and connectivity broadcasts into DownloadListener calls: 1 while Wi-Fi is
 * connected, 0 otherwise.
 */
public class NetWorkReceiver extends BroadcastReceiver {
    /**
     * May be null; onReceive then only queries connectivity and reports nothing.
     */
    private final DownloadListener listener;

    public NetWorkReceiver(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, an unconnected one, or a connected mobile network all give false and
        // report 0. Every broadcast reports, so the same value can arrive several times in a row.
        boolean wifi = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        if (listener != null) {
            listener.onNetworkChanged(wifi ? 1 : 0);
        }
    }
}
