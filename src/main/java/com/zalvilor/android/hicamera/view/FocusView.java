/*
 * The sharp region is kept as fractions of the view size, so it maps onto an image of any size.
 * onDraw stretches the blurred bitmap over the view and masks it with a radial alpha that is clear
 * in the core and opaque past the radius; the sharp preview underneath shows through the hole.
 * compose works the other way round on a full-size bitmap: it draws the blurred image, then the
 * sharp source masked by the opposite radial alpha. Touches update the centre and radius, which
 * both paths read.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Blurred layer over the sharp photo preview with a round hole: the sharp region. One finger moves
 * the region, two fingers scale it. Feather is the share of the radius over which sharp fades into
 * blurred (0 = hard edge, 1 = fades from the centre).
 */
public class FocusView extends View {
    private Bitmap blurredBitmap;
    private float feather = 0.3f;
    /** Centre as fractions of the width and height, radius as a fraction of the width. */
    private float centerX = 0.5f, centerY = 0.5f, radius = 0.25f;
    private float lastX, lastY, lastSpan;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredBitmap(Bitmap bitmap) {
        blurredBitmap = bitmap;
        invalidate();
    }

    public void setFeather(float feather) {
        this.feather = feather;
        invalidate();
    }

    /** The source, sharp inside the region and blurred outside it, at the source's size. */
    public Bitmap compose(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(blurredBitmap, null, new Rect(0, 0, w, h), paint);
        // The sharp source is drawn over it with the region's alpha: opaque inside, none outside.
        Shader sharp = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // DST_IN keeps the sharp source only where the gradient has alpha, scaled by that alpha.
        paint.setShader(new ComposeShader(sharp, regionShader(w, h, 0xFF000000, 0), PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(null);
        return result;
    }

    /** Radial alpha over a w x h area: inner inside the sharp core, outer beyond the radius. */
    private Shader regionShader(int w, int h, int inner, int outer) {
        // The radius is measured against the width for both axes, so the region stays round. For
        // example, a radius of 0.25 on a 1080-wide image gives 270 px; it is never below 1.
        float r = Math.max(1f, radius * w);
        // A feather of 0.3 puts the core stop at 0.7: full inner alpha out to 70% of the radius,
        // then a blend to outer by 100%. The 0.999 cap keeps the stops increasing when the feather
        // is 0 or less.
        float core = Math.min(0.999f, 1f - feather);
        return new RadialGradient(centerX * w, centerY * h, r, new int[]{inner, inner, outer},
                new float[]{0f, core, 1f}, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (blurredBitmap == null || blurredBitmap.isRecycled() || getWidth() == 0) {
            return;
        }
        BitmapShader blurred = new BitmapShader(blurredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Stretches the blurred bitmap to fill the view, whatever its own size.
        matrix.setScale((float) getWidth() / blurredBitmap.getWidth(), (float) getHeight() / blurredBitmap.getHeight());
        blurred.setLocalMatrix(matrix);
        paint.setShader(new ComposeShader(blurred, regionShader(getWidth(), getHeight(), 0, 0xFF000000), PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setShader(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        int action = event.getActionMasked();
        float span = event.getPointerCount() > 1
                ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
        if (action == MotionEvent.ACTION_MOVE) {
            if (event.getPointerCount() > 1 && lastSpan > 0) {
                // The radius follows the ratio of the finger distances and is clamped to 0.05..1.
                // For example, fingers moving from 200 to 300 px apart turn 0.2 into 0.3.
                radius = Math.max(0.05f, Math.min(1f, radius * span / lastSpan));
            } else if (event.getPointerCount() == 1) {
                // The centre moves by the finger's movement as a fraction of the view size and is
                // clamped to 0..1 on each axis.
                centerX = Math.max(0f, Math.min(1f, centerX + (event.getX() - lastX) / getWidth()));
                centerY = Math.max(0f, Math.min(1f, centerY + (event.getY() - lastY) / getHeight()));
            }
            invalidate();
        }
        // After a finger lifts, the one left restarts the drag from where it is.
        int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(index);
        lastY = event.getY(index);
        // Zeroing the span when a finger lifts keeps a later two-finger move from scaling against
        // an old distance.
        lastSpan = action == MotionEvent.ACTION_POINTER_UP ? 0 : span;
        return true;
    }
}
