/*
 * Stands a stock SeekBar upright by swapping width and height when it is sized and measured, and
 * by rotating the canvas when it draws. It also replaces touch handling so that the vertical touch
 * position sets the progress, with max at the top. The start and stop of each drag go to the
 * VerticalListener.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** SeekBar standing upright, 0 at the bottom; tells its listener when a drag starts and stops. */
public class VerticalSeekBar extends SeekBar {

    public interface VerticalListener {
        void onVerticalStart(VerticalSeekBar verticalSeekBar);

        void onVerticalStop(VerticalSeekBar verticalSeekBar);
    }

    private VerticalListener verticalListener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVerticalListener(VerticalListener listener) {
        verticalListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapping the sizes makes the base bar lay out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as if the bar were lying down, then reports the result turned upright.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 and then shifting by -height maps the base bar's horizontal drawing onto
        // the view, with the left end at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Places the thumb again for the swapped sides.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes nothing, so the touch passes on to its parents.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (verticalListener != null) {
                    verticalListener.onVerticalStart(this);
                }
                // fall through: the touch point sets the value too
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Track length inside the padding; the touch position is clamped to it.
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                float y = Math.max(0, Math.min(height, event.getY() - getPaddingTop()));
                // The top maps to max and the bottom to 0. With top padding 10, a track of 200,
                // max 100 and a touch at y 60, y becomes 50 and progress 100 - 25 = 75.
                // Math.max(1, height) avoids dividing by zero before layout.
                setProgress(getMax() - Math.round(getMax() * y / Math.max(1, height)));
                // On ACTION_UP, stop is reported after the final progress has been set.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && verticalListener != null) {
                    verticalListener.onVerticalStop(this);
                }
                break;
            // A cancelled gesture still reports stop, but leaves the progress where it was.
            case MotionEvent.ACTION_CANCEL:
                if (verticalListener != null) {
                    verticalListener.onVerticalStop(this);
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this bar.
        return true;
    }
}
