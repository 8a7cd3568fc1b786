/*
 * Subclass that maps the camera library's dialog method names onto CommonDialog's own setters and
 * adds no state.
 */
package com.zalvilor.android.cameralib.utils;

import android.content.Context;
import android.view.View;

import com.zalvilor.android.hicamera.view.CommonDialog;

/**
 * The app's two-button dialog (CommonDialog) under the names the camera library's callers use;
 * the extra view is the rating bar.
 */
public class ConfirmDialog extends CommonDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    /**
     * showExtraView is passed to CommonDialog unchanged.
     */
    public ConfirmDialog(Context context, boolean showExtraView) {
        super(context, showExtraView);
    }

    public void setTitle(String title, int color) {
        setTitleText(title, color);
    }

    public void setContent(String content, int color) {
        setContentText(content, color);
    }

    /**
     * Same as setContent; both set the content text.
     */
    public void setMessageText(String content, int color) {
        setContentText(content, color);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setCancelButton(text, listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setConfirmButton(text, listener);
    }

    /**
     * VISIBLE goes through showRatingBar. Any other value is set straight on the ratingbar view,
     * which must be in the dialog's layout, or findViewById returns null.
     */
    public void setExtraViewVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            showRatingBar();
        } else {
            findViewById(com.zalvilor.android.hicamera.R.id.ratingbar).setVisibility(visibility);
        }
    }
}
