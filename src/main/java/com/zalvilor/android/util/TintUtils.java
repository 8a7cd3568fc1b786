/*
 * Tints a drawable resource with a colour state list and puts it on an image view.
 */
package com.zalvilor.android.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

/** Drawable tinting for image buttons. */
public class TintUtils {

    /** Shows the drawable in the view, tinted by the colour list for the view's state. */
    public static void setTintedDrawable(int drawableRes, ColorStateList tint, ImageView view) {
        // mutate gives this drawable its own state, so the tint does not reach other users of the
        // same resource; wrap lets the tint work on older platform versions.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(view.getContext(), drawableRes).mutate());
        DrawableCompat.setTintList(drawable, tint);
        view.setImageDrawable(drawable);
    }
}
