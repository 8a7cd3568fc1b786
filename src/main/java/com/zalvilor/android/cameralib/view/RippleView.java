/*
 * A RelativeLayout that reacts to each ACTION_DOWN by animating a translucent circle outward from
 * the touch point over DURATION milliseconds. The animator's listener writes the shared radius
 * field and invalidates the view. dispatchDraw then paints the circle above the children. The
 * touch event still goes on to normal RelativeLayout handling, so clicks behave as usual.
 */
package com.zalvilor.android.cameralib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/** A clickable row that spreads a grey ripple from where it is touched. */
public class RippleView extends RelativeLayout {
    private static final long DURATION = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private float radius;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so the view keeps receiving the rest of the gesture after ACTION_DOWN and
        // reports the click.
        setClickable(true);
        setWillNotDraw(false);
        // Black at alpha 40 of 255, so the children stay visible under the circle.
        paint.setColor(Color.argb(40, 0, 0, 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            centerX = event.getX();
            centerY = event.getY();
            // The radius grows from 0 to the longer side, for example 1080 px for a 1080×160 row.
            ValueAnimator animator = ValueAnimator.ofFloat(0, Math.max(getWidth(), getHeight()));
            animator.setDuration(DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // On the last frame the radius is set to 0, so the circle vanishes when the
                    // animation ends instead of staying drawn at full size.
                    radius = animation.getAnimatedFraction() < 1 ? (Float) animation.getAnimatedValue() : 0;
                    invalidate();
                }
            });
            animator.start();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
