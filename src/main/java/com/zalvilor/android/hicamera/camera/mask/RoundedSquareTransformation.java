/*
 * Glide bitmap transformation that cuts a square from the image's top-left corner and draws it
 * with rounded corners of a fixed pixel radius.
 */
package com.zalvilor.android.hicamera.camera.mask;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * @Description:
 * 正方形圆角边框
 */
public class RoundedSquareTransformation extends BitmapTransformation {
    /**
     * Per instance, so each transformation draws with the radius it was built with.
     */
    private float radius = 0f;
    private static final int DEFAULT_RADIUS_DP = 4;

    public RoundedSquareTransformation(Context context) {
        this(context, DEFAULT_RADIUS_DP);
    }

    public RoundedSquareTransformation(Context context, int radius) {
        super(context);
        // The dp radius is scaled by the system display density: the default 4dp at density 3
        // becomes 12px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Output size comes from the shorter side of the source, not outWidth or outHeight; a
        // 300×200 image yields 200×200 showing its left 200 columns.
        final int size = Math.min(width, height);

        // A pooled bitmap is reused when available; otherwise a new ARGB_8888 one is created.
        Bitmap roundBitmap = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (roundBitmap == null) {
            roundBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(roundBitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rect = new RectF(0.0f, 0.0f, size, size);
        canvas.drawRoundRect(rect, radius, radius, paint);

        return roundBitmap;
    }

    @Override
    public String getId() {
        // The rounded radius is part of the id, so transformations with different radii get
        // separate cache keys.
        return getClass().getName() + Math.round(radius);
    }
}
