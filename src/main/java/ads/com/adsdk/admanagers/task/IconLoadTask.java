/*
 * Delivers a downloaded icon to its IconCallback on the main thread; failed downloads never reach
 * it.
 */
package ads.com.adsdk.admanagers.task;

import ads.com.adsdk.admanagers.callback.IconCallback;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Loads the plaque icon: execute(url), then onIconLoaded on the main thread.
 */
public class IconLoadTask extends BitmapLoadTask {
    private IconCallback callback;

    public IconLoadTask(Context context, IconCallback callback) {
        this.callback = callback;
    }

    @Override
    final void onLoaded(Bitmap bitmap) {
        // A null callback would throw here, on the main thread.
        callback.onIconLoaded(bitmap);
    }
}
