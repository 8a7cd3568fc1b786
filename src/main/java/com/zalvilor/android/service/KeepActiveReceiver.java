/*
 * Broadcast receiver that only starts KeepActiveService again each time it fires.
 */
package com.zalvilor.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the hourly action_keep_app_active broadcast that MainActivity schedules and restarts
 * KeepActiveService.
 */
public class KeepActiveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starting a service that is already running just delivers one more start command.
        KeepActiveService.start(context);
    }
}
