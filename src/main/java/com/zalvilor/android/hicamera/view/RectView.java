/*
 * Draws a centred rows x cols block of square cells, each itemHeight pixels wide with a
 * density-scaled gap between them. Cells up to currentIndex are filled, and the current cell gets
 * its own colour. A posted Runnable flips blinkOn every 400 ms while the animation is on and the
 * current cell is not active. Each setter redraws the view.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Collage cell marker: a small rows x cols grid, cells before the current one filled (taken), the
 * current one filled while its shot counts down, else outlined; with the animation on, a waiting
 * current cell blinks.
 */
public class RectView extends View {
    private int rows = 1;
    private int cols = 1;
    private int itemHeight;
    private int currentIndex;
    private boolean active;
    private boolean showAnimation;
    private boolean blinkOn = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Space between cells, 2dp; the outline stroke is half of it.
     */
    private final float gap;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            blinkOn = !blinkOn;
            invalidate();
            // The loop stops itself once the animation is off or the cell turns active;
            // setShowAnimaiont starts it again.
            if (showAnimation && !active) {
                postDelayed(this, 400);
            }
        }
    };

    public RectView(Context context) {
        this(context, null);
    }

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = 2 * getResources().getDisplayMetrics().density;
        itemHeight = (int) (15 * getResources().getDisplayMetrics().density);
        paint.setStrokeWidth(gap / 2);
    }

    public void setRow(int rows) {
        this.rows = rows;
        invalidate();
    }

    public void setCol(int cols) {
        this.cols = cols;
        invalidate();
    }

    public void setRectItemHeight(int height) {
        itemHeight = height;
        invalidate();
    }

    /** active: the cell's shot is counting down. */
    public void setCurrentIndex(int index, boolean active) {
        currentIndex = index;
        this.active = active;
        // Each new index starts in the lit phase of the blink.
        blinkOn = true;
        invalidate();
    }

    public void setShowAnimaiont(boolean show) {
        showAnimation = show;
        // Removing the callback first keeps at most one blink loop, however often this is called.
        removeCallbacks(blink);
        blinkOn = true;
        if (show) {
            postDelayed(blink, 400);
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so nothing stays posted for a detached view.
        removeCallbacks(blink);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = itemHeight;
        // Centres the block: with 3 columns of 30 px, a 4 px gap and a width of 200, left = (200 -
        // 90 - 8) / 2 = 51.
        float left = (getWidth() - cols * size - (cols - 1) * gap) / 2;
        float top = (getHeight() - rows * size - (rows - 1) * gap) / 2;
        for (int i = 0; i < rows * cols; i++) {
            float x = left + (i % cols) * (size + gap);
            float y = top + (i / cols) * (size + gap);
            // Earlier cells are always filled. The current cell is filled while active, or during
            // the lit blink phase when the animation is on. Later cells are outlined.
            boolean filled = i < currentIndex || (i == currentIndex && (active || (showAnimation && blinkOn)));
            paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
            // The current cell is pink whether filled or outlined; all others are white.
            paint.setColor(i == currentIndex ? 0xFFFF4081 : 0xFFFFFFFF);
            canvas.drawRect(x, y, x + size, y + size, paint);
        }
    }
}
