/*
 * Draws a stack of bitmap stickers, each placed by its own matrices, and edits the focused sticker
 * by touch. On ACTION_DOWN the hit decides the mode: the focused sticker's left-top mark flags it
 * for removal, its right-bottom mark starts TURN, and otherwise the topmost sticker under the
 * finger gets focus and rises to the top for DRAG; a second finger switches to PINCH.
 * moveFocusSticker post-applies translation, scale and rotation to the sticker's placement matrix.
 * touchResult, which the listener sets through setTouchResult, decides whether the view claims a
 * touch. Removal takes two steps: the view reports the tap, then the listener calls
 * removeCurSticker.
 */
package com.zalvilor.android.hicamera.view.snap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker layer. A touch on a sticker focuses it: one finger drags it, two fingers or the mark at
 * its right-bottom corner scale and turn it, the mark at its left-top corner asks the listener to
 * remove it. Touches that hit no sticker pass through.
 */
public class SnapBitmapView extends View {
    private static final int NONE = 0, DRAG = 1, TURN = 2, PINCH = 3;

    /**
     * Drawing order, so the last sticker is on top; stickerAt searches from the end to match.
     */
    private final List<SnapSticker> stickers = new ArrayList<>();
    private SnapSticker focusSticker;
    /**
     * Sticker whose delete mark was tapped, held until removeCurSticker or init.
     */
    private SnapSticker removeSticker;
    private SnapStickerListener listener;
    /**
     * Stays true after a sticker hit until setTouchResult(false); while it is false, onTouchEvent
     * returns false and the touch passes through.
     */
    private boolean touchResult;
    private int mode = NONE;
    /**
     * lastSpan and lastAngle are the two-finger distance and direction at the previous pinch step.
     */
    private float lastX, lastY, lastSpan, lastAngle;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SnapBitmapView(Context context) {
        this(context, null);
    }

    public SnapBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Starts empty. */
    public void init() {
        stickers.clear();
        focusSticker = null;
        removeSticker = null;
        invalidate();
    }

    public void setStickerCallBack(SnapStickerListener listener) {
        this.listener = listener;
    }

    /** Places the sticker by matrix after flip; dst receives the combined drawing matrix. */
    public void addSticker(SnapSticker sticker, Matrix dst, Matrix matrix, Matrix flip) {
        // Matrix.set copies the values, so later changes to the caller's matrices do not move the
        // sticker.
        sticker.matrix.set(matrix);
        sticker.flip.set(flip);
        dst.set(sticker.drawMatrix());
        stickers.add(sticker);
    }

    /** Focuses the sticker added last. */
    public void notifyStickerAdded() {
        if (!stickers.isEmpty()) {
            focusSticker = stickers.get(stickers.size() - 1);
            invalidate();
            if (listener != null) {
                listener.onStickerSelected(focusSticker);
            }
        }
    }

    public void clearFocusSticker() {
        focusSticker = null;
        invalidate();
    }

    public SnapSticker getCurRemoveSticker() {
        return removeSticker;
    }

    public void removeCurSticker() {
        // A null removeSticker matches no sticker, so the list stays as it is.
        stickers.remove(removeSticker);
        if (focusSticker == removeSticker) {
            focusSticker = null;
        }
        removeSticker = null;
        invalidate();
    }

    public void clearAll() {
        init();
        if (listener != null) {
            listener.onStickerCleared();
        }
    }

    /** What onTouchEvent answers; a touch on a sticker sets it, the listener clears it on touch up. */
    public void setTouchResult(boolean touchResult) {
        this.touchResult = touchResult;
    }

    /** The stickers alone, without marks, on a transparent bitmap of the view's size; null if none. */
    public Bitmap getResultBitmap() {
        // A zero view size cannot back a bitmap, since createBitmap rejects zero dimensions.
        if (stickers.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawStickers(new Canvas(result));
        return result;
    }

    private void drawStickers(Canvas canvas) {
        for (SnapSticker sticker : stickers) {
            canvas.drawBitmap(sticker.bitmap, sticker.drawMatrix(), bitmapPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawStickers(canvas);
        if (focusSticker != null) {
            float[] c = focusSticker.corners();
            framePaint.setColor(Color.WHITE);
            // Joins each corner to the next and wraps from left-bottom back to left-top, so the
            // outline follows any rotation.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            // The white ring at right-bottom is the turn mark; the red ring at left-top is the
            // delete mark.
            canvas.drawCircle(c[4], c[5], focusSticker.markRadius, framePaint);
            framePaint.setColor(0xFFE53935);
            canvas.drawCircle(c[0], c[1], focusSticker.markRadius, framePaint);
        }
    }

    private static boolean near(float[] c, int i, float x, float y, float radius) {
        // The hit area is 1.5 times the mark radius, so a mark of radius 36 answers within 54 px.
        return Math.hypot(c[i] - x, c[i + 1] - y) <= radius * 1.5f;
    }

    private SnapSticker stickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                // Marks count only on the sticker already focused, and they are tested before the
                // stickers, so a mark lying over another sticker wins.
                float[] c = focusSticker != null ? focusSticker.corners() : null;
                if (c != null && near(c, 0, x, y, focusSticker.markRadius)) {
                    removeSticker = focusSticker;
                    touchResult = true;
                    if (listener != null) {
                        listener.onStickerRemoved();
                    }
                } else if (c != null && near(c, 4, x, y, focusSticker.markRadius)) {
                    mode = TURN;
                    touchResult = true;
                } else {
                    // A miss sets focus to null and leaves mode NONE and touchResult unchanged.
                    focusSticker = stickerAt(x, y);
                    if (focusSticker != null) {
                        // The touched sticker comes to the top.
                        stickers.remove(focusSticker);
                        stickers.add(focusSticker);
                        mode = DRAG;
                        touchResult = true;
                        if (listener != null) {
                            listener.onStickerSelected(focusSticker);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (focusSticker != null) {
                    mode = PINCH;
                    lastSpan = span(event);
                    // The baseline is taken when the second finger arrives, so the first pinch
                    // move measures change from this moment.
                    lastAngle = angle(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (focusSticker != null && mode != NONE) {
                    moveFocusSticker(event, x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers stops editing until the next press; the remaining
                // finger does not resume dragging.
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                // Read before the listener runs, so a listener that resets touchResult in
                // onStickerTouchUp affects only the next gesture.
                boolean result = touchResult;
                if (result && listener != null) {
                    listener.onStickerTouchUp();
                }
                invalidate();
                return result;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return touchResult;
    }

    private void moveFocusSticker(MotionEvent event, float x, float y) {
        Matrix matrix = focusSticker.matrix;
        if (mode == DRAG) {
            // postTranslate moves the sticker in view space, after any scale or turn it already
            // has.
            matrix.postTranslate(x - lastX, y - lastY);
        } else {
            float[] c = focusSticker.corners();
            // The midpoint of the left-top and right-bottom corners is the sticker's centre, the
            // pivot for scale and turn.
            float cx = (c[0] + c[4]) / 2;
            float cy = (c[1] + c[5]) / 2;
            float scale;
            float turn;
            if (mode == TURN) {
                // Scale is the ratio of the finger's distances from the centre (100 px to 150 px
                // gives 1.5), and max(1, …) keeps a touch on the centre from dividing by zero;
                // turn is the change of the finger's direction around the centre, in degrees.
                scale = (float) (Math.hypot(x - cx, y - cy) / Math.max(1, Math.hypot(lastX - cx, lastY - cy)));
                turn = angle(x - cx, y - cy) - angle(lastX - cx, lastY - cy);
            } else if (event.getPointerCount() > 1) {
                float span = span(event);
                float angle = angle(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                scale = span / Math.max(1, lastSpan);
                turn = angle - lastAngle;
                lastSpan = span;
                lastAngle = angle;
            } else {
                // PINCH with only one pointer left changes nothing and skips the listener.
                return;
            }
            matrix.postScale(scale, scale, cx, cy);
            matrix.postRotate(turn, cx, cy);
        }
        if (listener != null) {
            listener.onStickerChanged(focusSticker);
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(float dx, float dy) {
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
