/*
 * Holds a sticker bitmap with a flip matrix and a placement matrix. Drawing applies flip and then
 * placement, while corners and hit tests use placement alone.
 */
package com.zalvilor.android.hicamera.view.snap;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** A sticker bitmap and where it sits on a SnapBitmapView (flip first, then placement). */
public class SnapSticker {
    final Matrix matrix = new Matrix();
    final Matrix flip = new Matrix();
    /** Radius of the delete and turn marks; they are drawn and hit at the sticker's corners. */
    final float markRadius;
    Bitmap bitmap;

    public SnapSticker(int screenWidth) {
        // Marks scale with the screen: 1080 px wide gives radius 36.
        markRadius = screenWidth / 30f;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    Matrix drawMatrix() {
        // postConcat makes flip act first and placement second.
        Matrix m = new Matrix(flip);
        m.postConcat(matrix);
        return m;
    }

    /** Corners in view space: left-top, right-top, right-bottom, left-bottom (x, y pairs). */
    float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        float[] point = {x, y};
        // A singular matrix, such as one scaled to zero, cannot be inverted, so nothing counts as
        // a hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        // Maps the touch back into bitmap pixels and tests it against the bitmap's rectangle,
        // which holds at any rotation.
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }
}
