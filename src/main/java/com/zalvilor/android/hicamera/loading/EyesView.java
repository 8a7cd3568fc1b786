/*
 * Draws a filled colored segment of a circle with a white dot circling inside it, forming one
 * animated eye. startSpinning starts two infinite linear animators that share the duration
 * attribute: one changes the segment's opening and the other moves the dot's angle. Both call
 * invalidate, and onDraw reads the fields they set. stopSpinning cancels them and leaves the last
 * frame in place.
 */
package com.zalvilor.android.hicamera.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.util.ResourceUtils;

public class EyesView extends View {
    /**
     * Dot angle in radians; it stays -1 until startSpinning runs.
     */
    protected double angle = -1;
    /**
     * Degrees by which the segment opens past a half circle; at -1 before any animation the arc
     * starts at 1° and sweeps 178°.
     */
    private float arcStartAngle = -1;
    private RectF arcBounds;
    private Paint dotPaint;
    private Paint arcPaint;
    private ValueAnimator animator;
    private ValueAnimator dotAnimator;
    private float dotRadius;
    private float ringRadius;
    private float duration;

    public EyesView(Context context) {
        this(context, null);
    }

    public EyesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EyesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index from the AccelerateCircularView styleable: 0 is the
        // duration, 2 the dot radius and 3 the ring radius.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AccelerateCircularView,
                defStyleAttr, 0);

        // Defaults to 6dp, converted to pixels.
        dotRadius = a.getDimension(2,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));

        // Milliseconds for one cycle of both animators.
        duration = a.getFloat(0, 3000);

        // Read as a plain float in dp (default 200) and then turned into pixels.
        ringRadius = a.getFloat(3, 200);
        ringRadius = ResourceUtils.dpToPx(ringRadius);

        a.recycle();

        dotPaint = new Paint();
        arcPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArc(canvas);
        drawDot(canvas);
    }

    public void startSpinning() {
        startDotAnimation();
        startArcAnimation();
    }

    public void stopSpinning() {
        if(animator != null)
        {
            animator.cancel();
        }
        if(dotAnimator != null)
        {
            dotAnimator.cancel();
        }
    }

    /**
     * 绘制弧形
     */
    private void drawArc(Canvas canvas) {

        float left = getWidth() / 2 - ringRadius;
        float top = getHeight() / 2 - ringRadius;

        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setColor(getResources().getColor(R.color.color_eyes));
        arcPaint.setAntiAlias(true);

        arcBounds = new RectF(left, top, getWidth() / 2 + ringRadius, getHeight() / 2 + ringRadius);

        // FILL with useCenter false fills the region between the arc and its chord: arcStartAngle
        // 90 starts at the top and sweeps 360°, a full disc, while 0 sweeps 0° to 180°, the lower
        // half.
        canvas.drawArc(arcBounds, -arcStartAngle, 180.0F + 2 * arcStartAngle, false, arcPaint);
    }

    /**
     * 弧形开合动画
     */
    private void startArcAnimation() {
        // Values go 0 to 90 to 0, so arcStartAngle goes 90 to 0 to 90: the eye goes full, half,
        // then full again each cycle.
        animator = ValueAnimator.ofFloat(0, 90, 0);
        animator.setDuration((long) duration).setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animator.getAnimatedValue();
                arcStartAngle = 90.0F - value;
                invalidate();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * 绘制dot
     */
    private void drawDot(Canvas canvas) {
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.WHITE);

        // The dot circles at three quarters of the ring radius around the view's center.
        float x = (float) (getWidth() / 2) + (float) (ringRadius * 3 / 4 * Math.cos(angle));
        float y = (float) (getHeight() / 2 + ringRadius * 3 / 4 * Math.sin(angle));

        canvas.drawCircle(x, y, dotRadius, dotPaint);
    }

    /**
     * 转动dot
     */
    private void startDotAnimation() {
        // -90° is straight up in screen coordinates; falling to -450° moves the dot one full turn
        // counterclockwise per cycle.
        dotAnimator = ValueAnimator.ofFloat(-90.0F, -90.0F - 360.0F);
        dotAnimator.setDuration((long) duration).setRepeatCount(ValueAnimator.INFINITE);
        dotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                // Degrees to radians for Math.cos and Math.sin.
                angle = Math.PI * value / 180;
                invalidate();
            }
        });
        dotAnimator.setInterpolator(new LinearInterpolator());
        dotAnimator.start();
    }

}
