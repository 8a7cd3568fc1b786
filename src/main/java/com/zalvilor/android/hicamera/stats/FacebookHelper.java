/*
 * Sends named Facebook app events, with or without a Bundle of parameters.
 */
package com.zalvilor.android.hicamera.stats;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/** Facebook app events. */
public class FacebookHelper {

    public static void logEvent(Context context, String event) {
        // The plain form sends the event with null parameters.
        logEventWithParams(context, event, null);
    }

    public static void logEventWithParams(Context context, String event, Bundle params) {
        // A new AppEventsLogger is made on every call; nothing is cached here.
        AppEventsLogger.newLogger(context).logEvent(event, params);
    }
}
