/*
 * Static helpers giving texture coordinates as interleaved u,v pairs.
 */
package jp.co.cyberagent.android.gpuimage.mask.controller;

/** Texture coordinate tables of the masks. */
public class h {

    /** Cover masks: image coordinates (v down) turned into GL texture coordinates (v up). */
    public static float[] b(float[] uv) {
        // Cloned so the caller's table is left unchanged.
        float[] out = uv.clone();
        for (int i = 1; i < out.length; i += 2) {
            // Odd indices hold v: 0.25 becomes 0.75.
            out[i] = 1f - out[i];
        }
        return out;
    }

    /** Flat masks: the whole texture over a quad drawn as two triangles. */
    public static float[] d() {
        // Six u,v pairs; the two triangles share the corners (1,0) and (0,1).
        return new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 0f, 1f, 1f, 0f, 1f};
    }
}
