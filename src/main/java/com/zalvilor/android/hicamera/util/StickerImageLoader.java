package com.zalvilor.android.hicamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zalvilor.android.cameralib.utils.ImageUtils;

/**
 * Sticker images, loaded through ImageUtils.
 */
public class StickerImageLoader {

    /**
     * Hands all five arguments unchanged to ImageUtils.loadImageAsset, which fills view.
     */
    public static void loadImage(Context context, String parent, String fileName, ImageView view, String suffix) {
        ImageUtils.loadImageAsset(context, parent, fileName, view, suffix);
    }

    /**
     * Returns the bitmap from ImageUtils.loadStickerBitmap, with the same parent and file name.
     */
    public static Bitmap loadSticker(Context context, String parent, String fileName) {
        return ImageUtils.loadStickerBitmap(context, parent, fileName);
    }
}
