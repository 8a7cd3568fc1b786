/* Stand-in for Firebase's options (Firebase 9 is not served): read from no resource. */
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {
    /**
     * Ignores the context and always returns empty options; the real call reads the app's resource
     * values.
     */
    public static FirebaseOptions fromResource(Context context) {
        return new FirebaseOptions();
    }
}
