package com.google.firebase.crash;

import android.util.Log;

/** Stand-in for Firebase crash reporting (not served): its log call writes to logcat only. */
public class FirebaseCrash {
    public static void a(String message) {
        Log.i("FirebaseCrash", message);
    }
}
