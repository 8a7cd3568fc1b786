/*
 * Builds a vertical, centred tile of an icon above a small label from layout attributes. The two
 * child views are exposed to subclasses such as IconMenuLyt, and callers can swap the icon and the
 * text colour later.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.android.hicamera.R;

/**
 * Icon over a label (android:src, android:text, android:textColor). Its selected state reaches
 * both, so state-list icons and colours follow setSelected.
 */
public class ImageLyt extends LinearLayout {
    protected final ImageView iconView;
    protected final TextView textView;

    public ImageLyt(Context context) {
        this(context, null);
    }

    public ImageLyt(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        textView = new TextView(context);
        // The label defaults to 11sp and centred text; the textColor attribute can change the
        // colour but not the size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setGravity(Gravity.CENTER);
        // Reads the icon, text and colour from the ImageLyt styleable. A missing src or text
        // leaves that child empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageLyt);
        iconView.setImageDrawable(a.getDrawable(R.styleable.ImageLyt_android_src));
        textView.setText(a.getText(R.styleable.ImageLyt_android_text));
        // The colour is set only when given, so otherwise the TextView keeps its default colour.
        if (a.hasValue(R.styleable.ImageLyt_android_textColor)) {
            textView.setTextColor(a.getColorStateList(R.styleable.ImageLyt_android_textColor));
        }
        // The TypedArray must be recycled once its values have been read.
        a.recycle();
        // The icon is added first so that it sits above the label.
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIconAndTextColor(Drawable icon, ColorStateList textColor) {
        iconView.setImageDrawable(icon);
        textView.setTextColor(textColor);
    }

    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }
}
