/*
 * Maps a bsb_min..bsb_max range onto the base SeekBar's 0..max by storing max - min as the bar's
 * maximum and offsetting every value by min on the way in and out. Touch events go to the base bar
 * first. Afterwards the listener hears a change if the progress moved, and a finish on release or
 * cancel. A dragging flag decides whether the bubble is drawn in the extra top padding. Track,
 * progress and bubble colours can be set at runtime.
 */
package com.zalvilor.android.hicamera.view.bubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.zalvilor.android.hicamera.R;

/**
 * Seek bar over a signed range (attributes bsb_min/bsb_max, e.g. -50..50) that shows its value in
 * a bubble above the thumb while it is dragged. Its listener hears the user's drags only; the
 * plain SeekBar listener still works for callers that treat it as a SeekBar.
 */
public class BubbleSeekBar extends SeekBar {

    /** Progress values are in the bar's own range; the last argument is the bar's maximum. */
    public interface OnProgressChangedListener {
        void onProgressChanged(int progress, float progressFloat, int maxProgress);

        void onProgressFinished(int progress, float progressFloat, int maxProgress);
    }

    public static abstract class ProgressListenerAdapter implements OnProgressChangedListener {
        @Override
        public void onProgressChanged(int progress, float progressFloat, int maxProgress) {
        }

        @Override
        public void onProgressFinished(int progress, float progressFloat, int maxProgress) {
        }
    }

    /**
     * Offset between the bar's range and the base SeekBar's progress, which starts at 0.
     */
    private int min;
    /**
     * True from ACTION_DOWN until release or cancel; onDraw shows the bubble only while it is
     * true.
     */
    private boolean dragging;
    private OnProgressChangedListener progressListener;
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bubble radius, 14dp; it is also the text size of the value.
     */
    private final float bubbleRadius;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar);
        int max = a.getInt(R.styleable.BubbleSeekBar_bsb_max, 100);
        min = a.getInt(R.styleable.BubbleSeekBar_bsb_min, 0);
        a.recycle();
        // The start value is 0 in the bar's range: with -50..50 the base max is 100 and the base
        // progress is 50.
        setMax(max - min);
        super.setProgress(-min);
        bubbleRadius = 14 * getResources().getDisplayMetrics().density;
        // Room for the bubble above the track.
        setPadding(getPaddingLeft(), getPaddingTop() + (int) (bubbleRadius * 2.5f), getPaddingRight(), getPaddingBottom());
        // mutate gives this bar its own drawable state, so the colour filters and alpha set later
        // do not reach other bars using the same resource.
        setProgressDrawable(getProgressDrawable().mutate());
        bubblePaint.setColor(0xFFFF4081);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(bubbleRadius);
    }

    /** Progress in the bar's range (min..max); the listener hears it as a change. */
    @Override
    public synchronized void setProgress(int progress) {
        // On a -50..50 bar, setProgress(20) stores 70 in the base bar, which clamps to its 0..max,
        // so the listener gets the value actually stored.
        super.setProgress(progress - min);
        if (progressListener != null) {
            // The int and float arguments carry the same whole value; the last argument is the top
            // of the range (50 in the example).
            progressListener.onProgressChanged(getProgress() + min, getProgress() + min, getMax() + min);
        }
    }

    public void setProgress(float progress) {
        // Rounds to the nearest whole value before the offset, so 2.5f becomes 3.
        setProgress(Math.round(progress));
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        progressListener = listener;
    }

    public void setTrackColor(int color) {
        tintLayer(android.R.id.background, color);
    }

    /**
     * The progress layer and the bubble share this colour.
     */
    public void setSecondTrackColor(int color) {
        tintLayer(android.R.id.progress, color);
        bubblePaint.setColor(color);
    }

    public void setTrackAlpha(int alpha) {
        // The alpha applies to the whole progress drawable, track and progress layers alike.
        getProgressDrawable().setAlpha(alpha);
        invalidate();
    }

    private void tintLayer(int layerId, int color) {
        Drawable drawable = getProgressDrawable();
        // When there is no matching layer, the filter goes on the whole drawable.
        if (drawable instanceof LayerDrawable && ((LayerDrawable) drawable).findDrawableByLayerId(layerId) != null) {
            drawable = ((LayerDrawable) drawable).findDrawableByLayerId(layerId);
        }
        // SRC_IN keeps the layer's shape and replaces its colour.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Progress before the base bar handles the event, used to tell whether this touch moved
        // it.
        int before = getProgress();
        boolean handled = super.onTouchEvent(event);
        int value = getProgress() + min;
        if (getProgress() != before && progressListener != null) {
            // Only a real move is reported, so a tap at the current value gives no change.
            progressListener.onProgressChanged(value, value, getMax() + min);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (progressListener != null) {
                    // A finish comes on every release or cancel, whether or not the value moved,
                    // and carries the final value.
                    progressListener.onProgressFinished(value, value, getMax() + min);
                }
                break;
        }
        // Redraws so the bubble appears or disappears with the drag state.
        invalidate();
        return handled;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable thumb = getThumb();
        if (!dragging || thumb == null) {
            return;
        }
        // Thumb bounds are relative to the spot where the seek bar draws its thumb, which is the
        // left padding minus the thumb offset. This gives the thumb's centre in view coordinates.
        float x = getPaddingLeft() - getThumbOffset() + thumb.getBounds().exactCenterX();
        // The centre sits 1.25 radii above the top padding edge, inside the 2.5-radius room added
        // in the constructor.
        float y = getPaddingTop() - bubbleRadius * 1.25f;
        canvas.drawCircle(x, y, bubbleRadius, bubblePaint);
        // Shifting the baseline down a third of a radius puts the digits roughly in the middle of
        // the circle.
        canvas.drawText(String.valueOf(getProgress() + min), x, y + bubbleRadius / 3, textPaint);
    }
}
