/*
 * A started service with no work of its own and no binding.
 */
package com.zalvilor.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive service: the home screen starts it and the hourly keep-alive broadcast restarts it
 * through KeepActiveReceiver. It is sticky, so the system brings it back after a kill.
 */
public class KeepActiveService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, KeepActiveService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is never read, so the null intent of a sticky restart causes no trouble.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used through startService.
        return null;
    }
}
