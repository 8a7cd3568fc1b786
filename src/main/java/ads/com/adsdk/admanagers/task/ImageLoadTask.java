/*
 * Delivers a downloaded main image to its ImageCallback on the main thread; failed downloads never
 * reach it.
 */
package ads.com.adsdk.admanagers.task;

import ads.com.adsdk.admanagers.callback.ImageCallback;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Loads the plaque's main image: execute(url), then onImageLoaded on the main thread.
 */
public class ImageLoadTask extends BitmapLoadTask {
    private ImageCallback callback;

    public ImageLoadTask(Context context, ImageCallback callback) {
        this.callback = callback;
    }

    @Override
    final void onLoaded(Bitmap bitmap) {
        // A null callback would throw here, on the main thread.
        callback.onImageLoaded(bitmap);
    }
}
