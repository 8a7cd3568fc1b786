/*
 * Keeps a fractional position in degrees that horizontal drags move by one degree per tickSpacing
 * pixels, clamped to ±MAX_INCLINE. From it comes a whole-degree incline that is reported whenever
 * it changes. onDraw draws one tick per degree, shifted by the position and longer every fifth
 * degree, under a fixed centre line with the incline written above it.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal tilt dial: dragging turns a scale of degree ticks under a fixed centre mark. The
 * incline runs from -MAX_INCLINE to MAX_INCLINE degrees in whole degrees; the listener hears each
 * change.
 */
public class WheelView extends View {
    public static final float MAX_INCLINE = 30f;

    public interface OnWheelChangeListener {
        void onInclineChanged(WheelView v, float incline);
    }

    private OnWheelChangeListener listener;
    /**
     * Unrounded dial offset in degrees; drawing follows it.
     */
    private float position;
    /**
     * The position rounded to whole degrees: the value listeners hear and the label shows.
     */
    private float incline;
    /**
     * X of the last touch event, used to turn each move into a distance.
     */
    private float lastX;
    private final float tickSpacing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Pixels per degree, 8dp.
        tickSpacing = 8 * density;
        paint.setStrokeWidth(density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
    }

    public void setListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    /** Back to 0; the listener hears it. */
    public void reset() {
        position = 0;
        // Reports 0 even when the incline was already 0.
        setIncline(0);
        invalidate();
    }

    private void setIncline(float value) {
        incline = value;
        if (listener != null) {
            listener.onInclineChanged(this, value);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Dragging right turns the scale right, towards negative degrees.
            position = Math.max(-MAX_INCLINE, Math.min(MAX_INCLINE, position - (event.getX() - lastX) / tickSpacing));
            // Only whole-degree changes reach the listener; smaller moves stay silent.
            if (Math.round(position) != incline) {
                setIncline(Math.round(position));
            }
            invalidate();
        }
        // Updated on every action, so the first move is measured from the touch-down point.
        lastX = event.getX();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float bottom = getHeight() * 0.8f;
        paint.setColor(Color.LTGRAY);
        for (int degree = (int) -MAX_INCLINE; degree <= MAX_INCLINE; degree++) {
            // Each tick sits off centre by its degree's distance from the position, so the tick
            // for the current position lies under the centre line.
            float x = centerX + (degree - position) * tickSpacing;
            // Every fifth degree (-5, 0, 5 and so on) gets a tick twice as long.
            float length = degree % 5 == 0 ? getHeight() * 0.4f : getHeight() * 0.2f;
            canvas.drawLine(x, bottom - length, x, bottom, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawLine(centerX, getHeight() * 0.3f, centerX, getHeight(), paint);
        canvas.drawText(String.valueOf((int) incline), centerX, getHeight() * 0.25f, paint);
    }
}
