/*
 * Each touch down adds a path and its own paint, and each move or up extends the latest path.
 * onDraw replays the strokes on the view. getDoodleBitmap replays them onto a separate transparent
 * layer, scaled from view size to photo size, and lays that layer over a copy of the photo. Eraser
 * strokes use CLEAR, so they affect only the stroke layer.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent paint layer over the photo preview. Strokes are kept as paths, so the eraser only
 * removes paint, and getDoodleBitmap draws them again at the photo's own size.
 */
public class DoodleView extends View {
    private final List<Path> paths = new ArrayList<>();
    /**
     * Parallel to paths: paints.get(i) draws paths.get(i).
     */
    private final List<Paint> paints = new ArrayList<>();
    private Bitmap originBitmap;
    private int color = Color.RED;
    private int colorAlpha = 255;
    private int brushSize = 10;
    private boolean eraserMode;

    public DoodleView(Context context) {
        this(context, null);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A software layer makes CLEAR eraser strokes clear this view's own pixels to transparent.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setOriginBitmap(Bitmap bitmap) {
        originBitmap = bitmap;
    }

    public void setColorAlpha(int alpha) {
        colorAlpha = alpha;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    public boolean isEraserMode() {
        return eraserMode;
    }

    public void clear() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    /** The photo with the strokes drawn over it, at the photo's size. */
    public Bitmap getDoodleBitmap() {
        Bitmap result = originBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Strokes are scaled by the view size. If nothing was drawn, or the view has no size yet,
        // the plain copy is returned.
        if (paths.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return result;
        }
        Bitmap layer = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layer);
        // For example, a 1080 by 1440 photo under a 540 by 720 view scales by 2, so a 10 px brush
        // becomes 20 px.
        canvas.scale((float) result.getWidth() / getWidth(), (float) result.getHeight() / getHeight());
        drawStrokes(canvas);
        new Canvas(result).drawBitmap(layer, 0, 0, null);
        layer.recycle();
        return result;
    }

    private void drawStrokes(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawStrokes(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(brushSize);
                if (eraserMode) {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                } else {
                    // The low 24 bits keep the colour's RGB and colorAlpha becomes its alpha byte,
                    // so an alpha of 128 gives a half-transparent stroke.
                    paint.setColor((colorAlpha << 24) | (color & 0xFFFFFF));
                }
                Path path = new Path();
                path.moveTo(x, y);
                paths.add(path);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move or up that arrives before any down is ignored.
                if (!paths.isEmpty()) {
                    paths.get(paths.size() - 1).lineTo(x, y);
                }
                break;
        }
        invalidate();
        return true;
    }
}
