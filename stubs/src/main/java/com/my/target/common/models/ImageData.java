// Stand-in for the myTarget SDK: an ad image (a placeholder of one solid colour).
package com.my.target.common.models;

import android.graphics.drawable.ColorDrawable;

public class ImageData {
    public final ColorDrawable drawable;

    public ImageData(int color) {
        drawable = new ColorDrawable(color);
    }
}
