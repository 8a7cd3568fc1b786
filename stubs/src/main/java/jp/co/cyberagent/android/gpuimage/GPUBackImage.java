// Stand-in for the modified GPUImage's still-image renderer. It keeps the filter it is given;
// rendering draws nothing and hands a copy of the bitmap through.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUBackImage {
    private final Context context;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUBackImage(Context context) {
        this.context = context;
    }

    /** Sets the filter. */
    public void a(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
