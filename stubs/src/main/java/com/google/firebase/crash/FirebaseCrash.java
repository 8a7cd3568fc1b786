/* Stand-in for Firebase crash reporting (not served): its log call writes to logcat only. */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void a(String message) {
        Log.i("FirebaseCrash", message);
    }
}
