// Stand-in for the myTarget SDK: image loading of native ads.
package com.my.target.nativeads;

import android.widget.ImageView;

import com.my.target.common.models.ImageData;

public class NativeAd {
    /**
     * Sets the drawable at once; the real call loads the image asynchronously.
     */
    public static void loadImageToView(ImageData image, ImageView view) {
        view.setImageDrawable(image.drawable);
    }
}
