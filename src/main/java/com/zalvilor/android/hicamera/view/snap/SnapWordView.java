/*
 * Builds a draggable word label: a padded white TextView with a shadow, plus a small round red
 * delete mark at the top-left that shows only while the word is selected. Touches use raw screen
 * coordinates, so moving the view by translation does not shift the reference frame during a drag.
 * Selection, editing and removal go through the parent, which must be a SnapWordsView.
 */
package com.zalvilor.android.hicamera.view.snap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One word of a SnapWordsView: the text, and while selected a frame and a delete mark. Dragging
 * moves it; a tap selects it and, when it was already selected, opens it for editing.
 */
public class SnapWordView extends FrameLayout {
    private final TextView textView;
    private final TextView deleteView;
    private final GradientDrawable frame = new GradientDrawable();
    private final int touchSlop;
    /**
     * Raw screen positions: down for the tap test, last for move deltas.
     */
    private float downX, downY, lastX, lastY;
    /**
     * Selection state at press time; a tap opens editing only if the word was already selected.
     */
    private boolean wasSelected;

    public SnapWordView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        int markSize = (int) (20 * density);

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        textView.setShadowLayer(2 * density, 0, density, Color.BLACK);
        int pad = (int) (8 * density);
        textView.setPadding(pad, pad, pad, pad);
        frame.setStroke((int) density, Color.WHITE);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins of half the mark size let the mark, at the layout's top-left, overlap the text's
        // corner and still stay inside this layout.
        textParams.setMargins(markSize / 2, markSize / 2, markSize / 2, markSize / 2);
        addView(textView, textParams);

        deleteView = new TextView(context);
        deleteView.setText("\u00D7");
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setTextColor(Color.WHITE);
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        mark.setColor(0xFFE53935);
        deleteView.setBackgroundDrawable(mark);
        addView(deleteView, new LayoutParams(markSize, markSize));
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SnapWordsView) getParent()).removeWord(SnapWordView.this);
            }
        });
        // Starts unselected; addSnapWord selects the word after adding it.
        deselect();
    }

    void setText(CharSequence text) {
        textView.setText(text);
    }

    TextView getTextView() {
        return textView;
    }

    void select() {
        textView.setBackgroundDrawable(frame);
        deleteView.setVisibility(VISIBLE);
    }

    public void deselect() {
        textView.setBackgroundDrawable(null);
        deleteView.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // Read before select() below, which makes the mark visible.
                wasSelected = deleteView.getVisibility() == VISIBLE;
                ((SnapWordsView) getParent()).select(this);
                break;
            case MotionEvent.ACTION_MOVE:
                // Translation moves the drawn view without a new layout, so the laid-out position
                // stays where the parent put it.
                setTranslationX(getTranslationX() + x - lastX);
                setTranslationY(getTranslationY() + y - lastY);
                break;
            case MotionEvent.ACTION_UP:
                // A tap means the finger stayed within touch slop on both axes, so a drag never
                // opens editing.
                if (wasSelected && Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop) {
                    ((SnapWordsView) getParent()).editWord(this);
                }
                break;
        }
        // Updated on every event, so the first move delta starts at the press point.
        lastX = x;
        lastY = y;
        // Claiming every touch keeps it from reaching the parent's onTouchEvent, which would
        // deselect all words.
        return true;
    }
}
