/*
 * Blurs a bitmap with a separable Gaussian kernel. The async blur runs on the io looper and posts
 * the result to the main thread. The static blur shrinks the picture to at most 512 pixels on its
 * longer side and runs two transposing row passes. It then scales the result back to the source
 * size.
 */
package com.zalvilor.android.blur;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.cameralib.utils.ResultCallback;

/**
 * Gaussian blur of a bitmap, worked out on the io thread and handed back on the main thread. The
 * picture is blurred at a reduced size and scaled back to the source size.
 */
public class GaussBlur {
    /** Longest side the blur works at. */
    private static final int WORK_SIZE = 512;
    /** Kernel radius, in working pixels, of level 100. */
    private static final int MAX_RADIUS = 25;

    /** Blurs by level 0..100 (0 = a plain copy); the callback gets a bitmap of the source's size. */
    public static void blur(final Bitmap source, final int level, final ResultCallback<Bitmap> callback) {
        // The handler is bound to the main looper, so the callback lands on the main thread
        // whichever thread calls blur.
        final Handler main = new Handler(Looper.getMainLooper());
        LooperCenter.getInstance().post(LooperCenter.IO, new Runnable() {
            @Override
            public void run() {
                final Bitmap result = blur(source, level);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    static Bitmap blur(Bitmap source, int level) {
        // Levels are clamped to 0..100. Level 50 gives round(12.5) = 13, and level 1 gives
        // round(0.25) = 0, which returns a plain copy.
        int radius = Math.round(MAX_RADIUS * Math.max(0, Math.min(100, level)) / 100f);
        if (radius == 0) {
            return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        // A 2048x1024 source gives scale 0.25 and works at 512x256. Images already within 512 keep
        // scale 1 and are never enlarged.
        float scale = Math.min(1f, (float) WORK_SIZE / Math.max(source.getWidth(), source.getHeight()));
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        // createScaledBitmap may hand back the source itself when the size is unchanged, hence the
        // identity check before recycling.
        Bitmap work = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        work.getPixels(pixels, 0, w, 0, 0, w, h);
        if (work != source) {
            work.recycle();
        }
        // sigma is half the radius, and the weights are normalised to sum to 1 so overall
        // brightness is kept.
        float[] kernel = kernel(radius);
        int[] pass = new int[w * h];
        // The first pass blurs rows of the w x h image into an h x w transposed copy. Blurring
        // that copy's rows covers the original columns and writes back in the original layout.
        convolve(pixels, pass, w, h, kernel, radius);
        convolve(pass, pixels, h, w, kernel, radius);
        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        // Without downscaling, the blurred bitmap already has the source size.
        if (w == source.getWidth() && h == source.getHeight()) {
            return blurred;
        }
        Bitmap result = Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
        blurred.recycle();
        return result;
    }

    private static float[] kernel(int radius) {
        float sigma = radius / 2f;
        float[] kernel = new float[radius * 2 + 1];
        float sum = 0;
        for (int i = -radius; i <= radius; i++) {
            kernel[i + radius] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + radius];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        return kernel;
    }

    /** Blurs each row of a w x h image and writes it transposed, so two passes cover both axes. */
    private static void convolve(int[] in, int[] out, int w, int h, float[] kernel, int radius) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    // Samples past the edge are clamped to the border pixel, so edges do not
                    // darken.
                    int pixel = in[y * w + Math.max(0, Math.min(w - 1, x + k))];
                    float f = kernel[k + radius];
                    // An unsigned shift keeps alpha at 0..255 instead of going negative for opaque
                    // pixels.
                    a += (pixel >>> 24) * f;
                    r += ((pixel >> 16) & 0xFF) * f;
                    g += ((pixel >> 8) & 0xFF) * f;
                    b += (pixel & 0xFF) * f;
                }
                out[x * h + y] = (Math.round(a) << 24) | (Math.round(r) << 16) | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }
}
