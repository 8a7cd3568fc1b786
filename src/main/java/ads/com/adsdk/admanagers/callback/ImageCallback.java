/*
 * Receives ImageLoadTask's decoded image on the main thread, never null.
 */
package ads.com.adsdk.admanagers.callback;

import android.graphics.Bitmap;

public interface ImageCallback {
    void onImageLoaded(Bitmap bitmap);
}
