/*
 * Stand-in for Firebase 9's FirebaseApp under its obfuscated name (not served): a named app held
 * in the static map the app's FirebaseInitializer reaches by reflection.
 */
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class a {
    private static final Map<String, a> zzaTZ = new HashMap<>();

    /**
     * Keeps none of its arguments here.
     */
    protected a(Context context, String name, FirebaseOptions options) {
    }

    /** The default app, or null when none is registered. */
    public static a d() {
        return zzaTZ.get("[DEFAULT]");
    }
}
