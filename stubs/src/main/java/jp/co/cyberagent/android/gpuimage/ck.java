// Stand-in for the renderer's device check: answers as a device with OpenGL ES 2.0 does.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class ck {
    public static boolean a(Context context) {
        return true;
    }
}
