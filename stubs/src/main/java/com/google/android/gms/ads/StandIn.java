// Stand-in for Google Mobile Ads (AdMob): shared helpers of the stand-ins (main-thread delivery,
// the plain ad's placeholder art).
package com.google.android.gms.ads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    /** Delivers an SDK callback on the main thread, as the real SDK does. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** The placeholder image of a plain ad: one solid colour. */
    public static Drawable image() {
        return new ColorDrawable(Color.rgb(0x3F, 0x7F, 0xBF));
    }

    public static boolean isEmpty(String unitId) {
        return TextUtils.isEmpty(unitId);
    }
}
