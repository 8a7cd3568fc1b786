/*
 * Image span whose drawable's bottom sits on the text baseline instead of on the line bottom,
 * which is ImageSpan's default.
 */
package com.zalvilor.android.cameralib.utils;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** An emoji picture in text, aligned on the text's baseline. */
public class EmojiImageSpan extends ImageSpan {

    public EmojiImageSpan(Drawable drawable) {
        super(drawable, ALIGN_BASELINE);
    }
}
