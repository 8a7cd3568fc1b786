/*
 * Draw contract for one mask texture; positions and textureCoords are separate arrays handed over
 * on each draw call.
 */
package jp.co.cyberagent.android.gpuimage.mask;

import android.graphics.Bitmap;

/** Draws a mask texture with given vertices on the current GL context. */
public interface GlRenderer {
    int getTextureTarget();

    void draw(Bitmap bitmap, float[] positions, float[] textureCoords, int textureId, int count);

    void release();
}
