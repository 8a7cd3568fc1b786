/*
 * Draws a white 210° stroked arc of radius 60dp centered in the view, and turns it one full turn
 * counterclockwise every 3 seconds with an infinite linear animator. The animator updates the
 * start angle and invalidates, and onDraw reads it; stopSpinning cancels it. Only the attribute
 * constructor exists, so the view is built from layout inflation.
 */
package com.zalvilor.android.hicamera.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zalvilor.android.hicamera.util.ResourceUtils;

/**
 * 最外层的圆弧
 *
 */
public class OutRing extends View {

    private RectF arcBounds;
    /**
     * Degrees; it is 0 until the animator first updates it.
     */
    private float sweepStartAngle;
    private Paint paint;
    private ValueAnimator animator;

    public OutRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRing(canvas);
    }

    /**
     * 绘制外圈圆弧
     */
    private void drawRing(Canvas canvas) {
        // Radius and stroke are converted to pixels again on every draw.
        float ringRadius = ResourceUtils.dpToPx(60);
        float strokeWidth = ResourceUtils.dpToPx(5);

        float left = getWidth() / 2 - ringRadius;
        float top = getHeight() / 2 - ringRadius;

        arcBounds = new RectF(left, top, getWidth() / 2 + ringRadius, getHeight() / 2 + ringRadius);

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        // The 210° sweep leaves a 150° gap that shows the rotation.
        canvas.drawArc(arcBounds, sweepStartAngle, 210.0F, false, paint);
    }

    public void startSpinning() {
        startSweepAnimation();
    }

    public void stopSpinning() {
        if(animator != null)
        {
            animator.cancel();
        }
    }

    /**
     * 转动圆弧
     */
    private void startSweepAnimation() {
        // Values fall from -90 to -450, and adding 360 maps them to 270 down to -90, so the arc
        // starts at the top and turns counterclockwise.
        animator = ValueAnimator.ofFloat(-90.0F, -90.0F - 360.0F);
        animator.setDuration(3000).setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                sweepStartAngle = value + 360.0F;
                invalidate();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }
}
