/*
 * Fits a drawable inside the view at its own aspect ratio, lays a crop box over it and lets
 * touches move or resize that box. layoutImage computes imageRect, the drawable's bounds in view
 * pixels, and centres cropRect in it whenever the image, the box size or the view size changes.
 * onTouchEvent then edits cropRect and keeps it inside imageRect, and onDraw darkens everything
 * outside the box. getCropImage maps cropRect back to source pixels through the ratio of bitmap
 * width to imageRect width, so it needs a layout that ran with a non-zero view size.
 */
package com.zalvilor.android.hicamera.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted to the view with a crop box over it. The box moves by dragging inside it
 * and resizes by dragging a corner: freely, or keeping its ratio. getCropImage cuts the box out of
 * the source bitmap at its own resolution.
 */
public class CropImageView extends View {
    /**
     * Touch modes, chosen on ACTION_DOWN and kept until the gesture ends.
     */
    private static final int NONE = 0, MOVE = 1, RESIZE = 2;

    private Drawable drawable;
    /**
     * Where the fitted image sits, in view pixels; empty before the first layout and after
     * release.
     */
    private final RectF imageRect = new RectF();
    /**
     * Crop box in view pixels, kept within imageRect by layout, move and resize.
     */
    private final RectF cropRect = new RectF();
    /**
     * Requested box size in view pixels; layoutImage may shrink the box, but these values stay so
     * the next layout can fit the box again.
     */
    private int cropWidth;
    private int cropHeight;
    /**
     * When false, resize keeps the box's current width-to-height ratio.
     */
    private boolean free = true;
    private int touchMode = NONE;
    /** Corner being dragged: bit 1 = right side, bit 2 = bottom side. */
    private int corner;
    private float lastX, lastY;
    /**
     * 24dp, so 72 px at density 3: the tolerance for corner hits, half the smallest resized side,
     * and the base for stroke width and handle radius.
     */
    private final float handleSize;
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleSize = 24 * getResources().getDisplayMetrics().density;
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(handleSize / 12);
    }

    /** Shows the image with a free crop box of cropWidth x cropHeight view pixels, centred. */
    public void setImage(Drawable drawable, int cropWidth, int cropHeight) {
        this.drawable = drawable;
        // setImage always resets the box to free resizing.
        setCropSize(cropWidth, cropHeight, true);
    }

    /** Centres a new box; with free false, resizing keeps its ratio. */
    public void setCropSize(int width, int height, boolean free) {
        this.cropWidth = width;
        this.cropHeight = height;
        this.free = free;
        layoutImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private void layoutImage() {
        // Without an image or before measuring there is nothing to fit; onSizeChanged calls this
        // again once the size is known.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The smaller factor makes the whole image fit: a 1000x500 image in a 400x400 view gives
        // min(0.4, 0.8) = 0.4, so it is 400x200 with its top at 100.
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
        float w = drawable.getIntrinsicWidth() * scale;
        float h = drawable.getIntrinsicHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // Bounds are truncated to ints, so the drawn image can sit up to a pixel off imageRect.
        drawable.setBounds((int) imageRect.left, (int) imageRect.top, (int) imageRect.right, (int) imageRect.bottom);
        // A box larger than the image shrinks to fit, keeping its ratio.
        float fit = Math.min(1f, Math.min(w / cropWidth, h / cropHeight));
        // A 600x300 box over a 400x200 image gives fit = min(1, 0.667, 0.667), so the box becomes
        // 400x200.
        float cw = cropWidth * fit;
        float ch = cropHeight * fit;
        cropRect.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2, imageRect.centerX() + cw / 2, imageRect.centerY() + ch / 2);
        invalidate();
    }

    /** The boxed part of the source bitmap at source resolution, or null without an image. */
    public Bitmap getCropImage() {
        // Only a BitmapDrawable has a source bitmap to cut; an empty imageRect means there was no
        // layout yet or release ran.
        if (!(drawable instanceof BitmapDrawable) || imageRect.isEmpty()) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        // One factor serves both axes because the fit kept the aspect ratio: a 1000 px bitmap
        // shown 400 px wide gives 2.5, so a box starting 40 px from the image's left starts at
        // source x 100.
        float scale = source.getWidth() / imageRect.width();
        int x = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
        int y = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
        // Width and height are clipped to what remains of the bitmap so rounding cannot run past
        // its edge, and kept at least 1 because createBitmap needs positive sizes.
        int w = Math.max(1, Math.min(source.getWidth() - x, Math.round(cropRect.width() * scale)));
        int h = Math.max(1, Math.min(source.getHeight() - y, Math.round(cropRect.height() * scale)));
        return Bitmap.createBitmap(source, x, y, w, h);
    }

    public void release() {
        drawable = null;
        imageRect.setEmpty();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image the touch is declined and goes on to the views below.
        if (drawable == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A corner hit needs the touch within handleSize of a vertical edge and of a
                // horizontal edge at the same time.
                boolean nearX = Math.abs(x - cropRect.left) < handleSize || Math.abs(x - cropRect.right) < handleSize;
                boolean nearY = Math.abs(y - cropRect.top) < handleSize || Math.abs(y - cropRect.bottom) < handleSize;
                if (nearX && nearY) {
                    touchMode = RESIZE;
                    // The nearer side is picked on each axis: nearer the right edge sets bit 1 and
                    // nearer the bottom sets bit 2, so 3 is right-bottom and 0 is left-top.
                    corner = (Math.abs(x - cropRect.right) < Math.abs(x - cropRect.left) ? 1 : 0)
                            | (Math.abs(y - cropRect.bottom) < Math.abs(y - cropRect.top) ? 2 : 0);
                } else {
                    touchMode = cropRect.contains(x, y) ? MOVE : NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MOVE) {
                    // The delta is clamped so the box stops at the image's edges; a box 5 px from
                    // the left edge dragged 20 px left moves only 5.
                    float dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, x - lastX));
                    float dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, y - lastY));
                    cropRect.offset(dx, dy);
                } else if (touchMode == RESIZE) {
                    resize(x, y);
                }
                invalidate();
                break;
            // Up, cancel and every other action end the gesture.
            default:
                touchMode = NONE;
                break;
        }
        // Updated on every event, DOWN included, so the first MOVE delta is measured from the
        // press point.
        lastX = x;
        lastY = y;
        // Returning true keeps the rest of the gesture coming here even when the press hit
        // nothing.
        return true;
    }

    /** Moves the dragged corner to (x, y) within the image; the opposite corner stays put. */
    private void resize(float x, float y) {
        boolean right = (corner & 1) != 0;
        boolean bottom = (corner & 2) != 0;
        // The opposite corner is the anchor: when the right side is dragged, the left edge stays.
        float anchorX = right ? cropRect.left : cropRect.right;
        float anchorY = bottom ? cropRect.top : cropRect.bottom;
        // The distance from the anchor to the image edge on the dragged side caps the size.
        float maxW = right ? imageRect.right - anchorX : anchorX - imageRect.left;
        float maxH = bottom ? imageRect.bottom - anchorY : anchorY - imageRect.top;
        // The size is a distance from the anchor, so dragging past the anchor never flips the box;
        // each side is at least 2 x handleSize.
        float w = Math.max(handleSize * 2, Math.min(maxW, Math.abs(x - anchorX)));
        float h = Math.max(handleSize * 2, Math.min(maxH, Math.abs(y - anchorY)));
        // In ratio mode the width decides and the height follows; if that overflows, the height
        // takes its cap and the width is recomputed: ratio 2, w 300, maxH 100 gives h 150, then h
        // 100 and w 200.
        if (!free) {
            float ratio = cropRect.width() / cropRect.height();
            h = w / ratio;
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        cropRect.set(right ? anchorX : anchorX - w, bottom ? anchorY : anchorY - h,
                right ? anchorX + w : anchorX, bottom ? anchorY + h : anchorY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        drawable.draw(canvas);
        // Four bands around the box darken the image and leave the box itself clear.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, maskPaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, maskPaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect, framePaint);
        float r = handleSize / 4;
        canvas.drawCircle(cropRect.left, cropRect.top, r, framePaint);
        canvas.drawCircle(cropRect.right, cropRect.top, r, framePaint);
        canvas.drawCircle(cropRect.left, cropRect.bottom, r, framePaint);
        canvas.drawCircle(cropRect.right, cropRect.bottom, r, framePaint);
    }
}
