/*
 * Builds a wrap-content popup whose content is a rounded, translucent black row holding a spinner
 * and a white message. The caller shows and dismisses it like any PopupWindow and changes the text
 * with setMessage.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Small popup with a spinner and a message. */
public class LoadingPopup extends PopupWindow {
    private final TextView messageView;

    public LoadingPopup(Context context) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 16dp in pixels, for example 48 px at density 3. It serves as the padding, the text gap
        // and, halved, the corner radius.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        // Black with 0xCC alpha, about 80% opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(pad / 2f);
        content.setBackgroundDrawable(background);
        content.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        // Left padding only, to space the text away from the spinner.
        messageView.setPadding(pad, 0, 0, 0);
        content.addView(messageView);
        setContentView(content);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
