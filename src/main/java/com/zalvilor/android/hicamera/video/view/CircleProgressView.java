/*
 * Draws a circular progress ring as the image of an ImageView. A private Drawable paints a full
 * circle in the normal color and, over it, an arc whose sweep is process divided by total times
 * 360 degrees, starting at the top. The setters store values and invalidate that drawable,
 * re-attaching it if another image replaced it; setProcess does both through post so it can be
 * called from any thread. onMeasure forces a square, since drawing uses the width for both sides.
 */
package com.zalvilor.android.hicamera.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvilor.android.cameralib.utils.DensityUtil;

public class CircleProgressView extends ImageView {

    private int strokeWidth = 5;//stroke width

    /**
     * Same unit as total; a value equal to total gives a full ring.
     */
    private float process = 0;//process

    private int total = 15;//total value

    private int normalColor = 0xFF333333;//normal color

    private int progressColor = 0xFFF899A7;//progress color

    /**
     * Canvas angles run clockwise from three o'clock, so -90 starts the arc at twelve o'clock.
     */
    private int startAngle = -90;

    private float currentProgress = 0;//current process

    private Paint paint;// for circle paint

    private Drawable drawable;//imageview drawable

    /**
     * Built once on the first draw from that draw's width and stroke; later size or stroke changes
     * keep this inset.
     */
    private RectF rect;//area of arc

    private int scale = 0;//roate scale

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // From here strokeWidth holds pixels, not dp.
        strokeWidth = DensityUtil.dipToPx((float) strokeWidth);
        paint = new Paint();
        paint.setColor(normalColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        drawable = new ProgressDrawable();
        setImageDrawable(drawable);

    }

    /**
     * set total
     */
    public void setTotal(final int total) {
        this.total = total;

        // Restores the ring if some other drawable was set through setImageDrawable.
        if (getDrawable() != drawable) {
            setImageDrawable(drawable);
        }
        drawable.invalidateSelf();

    }

    public int getTotal() {
        return total;
    }

    /**
     * set roate scale
     */
    public void setScale(final int scale) {
        this.scale = DensityUtil.dipToPx((float) scale);
    }

    public void setProcess(final float process) {
        this.process = process;

        if (getDrawable() != drawable) {
            // Both runnables are posted in this order, so the re-attach happens before the
            // invalidate on the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    setImageDrawable(drawable);
                }
            });
        }
        post(new Runnable() {
            @Override
            public void run() {
                drawable.invalidateSelf();
            }
        });

    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
    }


    /**
     * set normal color.
     */
    public void setNormalColor(final int color) {
        // Takes effect at the next draw; nothing is invalidated here.
        this.normalColor = color;
    }

    public void setProgressValue(final float value) {
        this.currentProgress = value;
        setProcess(currentProgress);
    }

    public void setCurrentProgress(final int progress) {
        this.currentProgress = progress;
        setProcess(currentProgress);
    }


    public float getProcess() {
        return process;
    }

    public void setStroke(final float stroke) {
        // The paint picks up the new width, but the cached arc rect keeps its first inset.
        strokeWidth = DensityUtil.dipToPx(stroke);
        paint.setStrokeWidth(strokeWidth);
        drawable.invalidateSelf();
    }


    private class ProgressDrawable extends Drawable {
        @Override
        public void draw(final Canvas canvas) {
            //draw bk
            final int width = getWidth();
            Log.i("janedoe", "width: " + width);
            // Half the stroke plus one pixel keeps the stroke inside the bounds: stroke 10 px and
            // width 100 give pad 6, circle radius 44 and arc rect 6..94.
            final int pad = strokeWidth / 2 + 1;
            if (rect == null) {
                rect = new RectF(pad, pad, width - pad, width - pad);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(normalColor);
            canvas.drawCircle(width / 2, width / 2, width / 2 - pad, paint);
            //draw progress
            paint.setColor(progressColor);
            // With total 20000 and process 5000 the sweep is 5000 * 360 / 20000 = 90 degrees, a
            // quarter ring.
            canvas.drawArc(rect, startAngle, process * 360 / total, false, paint);
        }

        @Override
        public void setAlpha(final int alpha) {

        }

        @Override
        public void setColorFilter(final ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSPARENT;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        Log.i("janedoe", "onMeasure: " + widthMeasureSpec + " " + heightMeasureSpec);
        // Feeds one spec to both dimensions so the view is square; with wrap_content width the
        // height spec decides the size.
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }

    }
}
