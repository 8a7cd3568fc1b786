// Stand-in: receives the next frame the camera renderer captures.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public abstract class cl {
    public abstract void a(Bitmap frame);
}
