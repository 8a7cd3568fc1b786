/*
 * Draws a faint full ring with a coloured arc over it whose sweep is the progress percentage of a
 * circle, starting at the top. start runs a linear animator from 0 to 100 over animationTime
 * milliseconds and redraws on each step. Along the way it reports each whole elapsed second to the
 * listener, and reports the end unless the animation was cancelled. setProgress and a new start
 * cancel any running animator first, so only one countdown runs at a time.
 */
package com.zalvilor.android.hicamera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Countdown ring: start() fills it over the animation time, telling the listener each whole
 * second elapsed and the end.
 */
public class CircleProgressBar extends View {

    public interface OnAnimationFinishedListener {
        void onAnimationFinished();

        /** Whole seconds elapsed since start, from 0. */
        void onAnimationProgress(int progress);
    }

    private int progress;
    private int animationTime;
    private int lastSecond;
    private ValueAnimator animator;
    private OnAnimationFinishedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 3 dp stroke, converted to pixels by the screen density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** 0..100; stops a running countdown. */
    public void setProgress(int progress) {
        stop();
        this.progress = progress;
        invalidate();
    }

    public void setAnimationTime(int millis) {
        animationTime = millis;
    }

    public void setOnAnimationFinishedListener(OnAnimationFinishedListener listener) {
        this.listener = listener;
    }

    public void start() {
        stop();
        lastSecond = -1;
        animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(animationTime);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Integer) animation.getAnimatedValue();
                int second = (int) (animation.getCurrentPlayTime() / 1000);
                // Each second is reported once, and only below the length in whole seconds. For
                // 10000 ms the listener gets 0 through 9; for a length under one second it gets
                // only 0.
                if (second != lastSecond && second < Math.max(1, animationTime / 1000) && listener != null) {
                    lastSecond = second;
                    listener.onAnimationProgress(second);
                }
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Kept per animator because onAnimationEnd also follows onAnimationCancel; the flag
            // stops a cancelled countdown from reporting that it finished.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onAnimationFinished();
                }
            }
        });
        animator.start();
    }

    private void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // The oval is inset by the stroke width so the stroke is not clipped at the view's edges.
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(0x66FFFFFF);
        canvas.drawOval(oval, paint);
        paint.setColor(0xFFFF4081);
        // An angle of -90 is the top, and each percent is 3.6 degrees, so progress 25 sweeps 90
        // degrees clockwise.
        canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
    }
}
