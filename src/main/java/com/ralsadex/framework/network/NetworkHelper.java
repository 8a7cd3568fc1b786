/*
 * Process-wide connectivity monitor. init stores the application context, reads the initial status
 * and registers a receiver for connectivity broadcasts. Each broadcast re-reads the active
 * network; only when the status differs from the cached one does it update the cache and call
 * every listener with the new value. isNetworkAvailable and isConnected query the system fresh
 * rather than using the cache, and both report false until init has run.
 */
package com.ralsadex.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity once {@link #init(Context)} has registered its receiver; keeps the
 * current status and tells the listeners when it changes.
 */
public final class NetworkHelper {
    public enum NetworkStatus {
        NotReachable, NetworkReachableViaWWAN, NetworkReachableViaWiFi
    }

    public interface NetworkListener {
        void onNetworkChanged(NetworkStatus status);
    }

    private static final NetworkHelper INSTANCE = new NetworkHelper();

    /**
     * Copy-on-write so listeners can be added or removed while a broadcast is iterating them.
     */
    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();

    private Context context;

    private NetworkStatus status = NetworkStatus.NotReachable;

    private NetworkHelper() {
    }

    public static NetworkHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context ctx) {
        // Only the first init counts; later calls, even with another context, return at once.
        if (context != null) {
            return;
        }
        // The application context outlives any activity passed in, so the receiver registered on
        // it stays valid for the process.
        context = ctx.getApplicationContext();
        status = readStatus();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                NetworkStatus now = readStatus();
                if (now != status) {
                    status = now;
                    for (NetworkListener listener : listeners) {
                        listener.onNetworkChanged(now);
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private NetworkStatus readStatus() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkStatus.NotReachable;
        }
        // Any connected type other than Wi-Fi, mobile or otherwise, counts as WWAN.
        return info.getType() == ConnectivityManager.TYPE_WIFI
                ? NetworkStatus.NetworkReachableViaWiFi : NetworkStatus.NetworkReachableViaWWAN;
    }

    public boolean isNetworkAvailable() {
        return context != null && readStatus() != NetworkStatus.NotReachable;
    }

    public boolean isConnected() {
        // True only on Wi-Fi; a mobile connection gives false here.
        return context != null && readStatus() == NetworkStatus.NetworkReachableViaWiFi;
    }

    public void addListener(NetworkListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }
}
