/*
 * Holds SnapWordView children over the photo and keeps at most one of them selected. Words call
 * back into select, editWord and removeWord, and these forward editing and removal to the
 * listeners. A touch that reaches this layout itself, outside every word, deselects them all.
 */
package com.zalvilor.android.hicamera.view.snap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Layer of words over the photo. Each word is a SnapWordView that can be dragged, tapped to edit
 * or removed with its delete mark.
 */
public class SnapWordsView extends FrameLayout {

    public interface OnRemoveSnapListener {
        void onRemoveSnap();
    }

    public interface OnEditSnapWordListener {
        /** The word's TextView; its parent is the SnapWordView. */
        void onEditSnapWord(TextView snapText);
    }

    private OnRemoveSnapListener removeSnapListener;
    private OnEditSnapWordListener editSnapWordListener;

    public SnapWordsView(Context context) {
        this(context, null);
    }

    public SnapWordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRemoveSnapListener(OnRemoveSnapListener listener) {
        removeSnapListener = listener;
    }

    public void setOnEditSnapWordListener(OnEditSnapWordListener listener) {
        editSnapWordListener = listener;
    }

    /** Adds the text as a new selected word in the centre. */
    public void addSnapWord(CharSequence text) {
        SnapWordView word = new SnapWordView(getContext());
        word.setText(text);
        // Every word is laid out centred; afterwards only its translation places it.
        addView(word, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        select(word);
    }

    void select(SnapWordView word) {
        for (int i = 0; i < getChildCount(); i++) {
            // Non-word children are skipped, and the chosen word is selected after the loop.
            if (getChildAt(i) instanceof SnapWordView && getChildAt(i) != word) {
                ((SnapWordView) getChildAt(i)).deselect();
            }
        }
        word.select();
    }

    void editWord(SnapWordView word) {
        if (editSnapWordListener != null) {
            editSnapWordListener.onEditSnapWord(word.getTextView());
        }
    }

    void removeWord(SnapWordView word) {
        // The remove listener is told after the view is gone.
        removeView(word);
        if (removeSnapListener != null) {
            removeSnapListener.onRemoveSnap();
        }
    }

    /** A touch outside the words deselects them. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof SnapWordView) {
                    ((SnapWordView) getChildAt(i)).deselect();
                }
            }
        }
        // Returning false lets the touch go on to views below after the deselect.
        return false;
    }

    public void release() {
        removeAllViews();
    }
}
