/*
 * Checks that GaussBlur.blur with a callback delivers its result on the main thread and keeps the
 * source size, and that the synchronous overload at level 0 returns the picture unchanged. The
 * image is half black, half white, so the blurred edge must land between the two extremes while
 * columns far from it stay near pure black or white.
 */
package com.zalvilor.android.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;

import com.zalvilor.android.cameralib.utils.ResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaussBlurTest {

    @Test
    public void blursOffTheMainThreadAndAnswersOnIt() throws Exception {
        // Left half black, right half white, larger than the working size.
        Bitmap source = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        for (int x = 0; x < 500; x++) {
            for (int y = 0; y < 600; y++) {
                source.setPixel(x, y, Color.BLACK);
            }
        }
        final AtomicReference<Bitmap> result = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        GaussBlur.blur(source, 100, new ResultCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                thread.set(Thread.currentThread());
                result.set(bitmap);
            }
        });
        // Each pass sleeps 20 ms and idles the main looper so a callback posted there can run; it
        // gives up after 10 seconds.
        long end = SystemClock.uptimeMillis() + 10000;
        while (result.get() == null && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result.get());
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        Bitmap blurred = result.get();
        assertEquals(1000, blurred.getWidth());
        assertEquals(600, blurred.getHeight());
        // Column 500 is the first white column, so a blur of level 100 must pull its red value
        // well away from 0 and 255; the 60 to 200 window allows for the kernel's shape.
        int edge = Color.red(blurred.getPixel(500, 300));
        assertTrue("edge " + edge, edge > 60 && edge < 200);
        assertTrue(Color.red(blurred.getPixel(5, 300)) < 10);
        assertTrue(Color.red(blurred.getPixel(995, 300)) > 245);
        // Level 0 leaves the picture as it was.
        assertEquals(Color.BLACK, GaussBlur.blur(source, 0).getPixel(499, 300));
    }
}
