/*
 * Exercises DoodleView and FocusView with real native-graphics bitmaps. Each view is laid out
 * smaller than its photo, driven by synthetic touch events, and its output bitmap is probed pixel
 * by pixel. The doodle test checks that a stroke drawn in view coordinates lands at photo
 * resolution, and that eraser mode and clear take strokes away. The focus test checks that compose
 * keeps a sharp region of the full-size photo, fills the rest from the blurred bitmap, and moves
 * that region when it is dragged.
 */
package com.zalvilor.android.hicamera.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewsTest {

    @Test
    public void doodlePaintsAtPhotoSizeAndEraserAndClearRemoveStrokes() {
        Bitmap photo = solid(200, 100, Color.WHITE);
        // The 100x50 view shows the 200x100 photo at half scale, so the stroke from view (10..90,
        // 25) covers photo (20..180, 50). Pixel (100, 50) lies on it, while (100, 10) is 40 photo
        // pixels above it and stays white.
        DoodleView doodle = layout(new DoodleView(RuntimeEnvironment.getApplication()), 100, 50);
        doodle.setOriginBitmap(photo);
        doodle.setColorAlpha(255);
        doodle.setColor(Color.RED);
        doodle.setBrushSize(6);
        stroke(doodle, 10, 25, 90, 25);

        Bitmap result = doodle.getDoodleBitmap();
        assertEquals(200, result.getWidth());
        assertEquals(100, result.getHeight());
        assertEquals(Color.RED, result.getPixel(100, 50));
        assertEquals(Color.WHITE, result.getPixel(100, 10));

        // Erasing view x 40..60 clears photo x 80..120, so (100, 50) turns white again. Photo (40,
        // 50), which is view x 20, keeps its red.
        doodle.setEraserMode(true);
        stroke(doodle, 40, 25, 60, 25);
        result = doodle.getDoodleBitmap();
        assertEquals(Color.WHITE, result.getPixel(100, 50));
        assertEquals(Color.RED, result.getPixel(40, 50));

        doodle.clear();
        assertEquals(Color.WHITE, doodle.getDoodleBitmap().getPixel(40, 50));
    }

    @Test
    public void focusComposeKeepsTheSharpRegionAndBlursTheRest() {
        FocusView focus = layout(new FocusView(RuntimeEnvironment.getApplication()), 100, 100);
        // The blurred bitmap is only 50x50, but the result follows the 400x400 photo. The centre
        // (200, 200) stays red and the corner (5, 5) is blue.
        focus.setBlurredBitmap(solid(50, 50, Color.BLUE));
        focus.setFeather(0.3f);
        Bitmap result = focus.compose(solid(400, 400, Color.RED));
        assertEquals(400, result.getWidth());
        assertEquals(Color.RED, result.getPixel(200, 200));
        assertEquals(Color.BLUE, result.getPixel(5, 5));

        // Dragged 25 view pixels left: the sharp region moves with it.
        long now = SystemClock.uptimeMillis();
        // With a 100x100 view over a 400x400 photo, one view pixel is four photo pixels. A
        // 25-pixel drag left therefore moves the sharp centre from photo x 200 to 100, which puts
        // x 330 outside the sharp region.
        focus.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        focus.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 25, 50, 0));
        result = focus.compose(solid(400, 400, Color.RED));
        assertEquals(Color.RED, result.getPixel(100, 200));
        assertEquals(Color.BLUE, result.getPixel(330, 200));
    }

    /**
     * An opaque ARGB_8888 bitmap filled with one color, so any pixel read back matches that color
     * exactly unless a view drew over it.
     */
    static Bitmap solid(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Measures with EXACTLY specs and lays out at the origin, which gives the view its size
     * without a parent. The tests' view-to-bitmap pixel arithmetic assumes this size.
     */
    static <T extends View> T layout(T view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        return view;
    }

    /**
     * Sends one down, one move and one up with the same timestamp, so the view sees a single
     * straight segment from (x1, y) to (x2, y2).
     */
    private static void stroke(View view, float x1, float y, float x2, float y2) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
