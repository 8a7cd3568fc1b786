/*
 * Receives IconLoadTask's decoded icon on the main thread, never null.
 */
package ads.com.adsdk.admanagers.callback;

import android.graphics.Bitmap;

public interface IconCallback {
    void onIconLoaded(Bitmap bitmap);
}
