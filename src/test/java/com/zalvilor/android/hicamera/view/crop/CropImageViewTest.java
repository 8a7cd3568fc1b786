/*
 * Checks that CropImageView crops at the source bitmap's resolution while its box is placed, moved
 * and resized in view coordinates. A single red pixel in an otherwise blue source acts as a
 * marker. Where that marker lands inside each crop shows where the source window ended up.
 */
package com.zalvilor.android.hicamera.view.crop;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
public class CropImageViewTest {

    @Test
    public void cropsTheBoxAtSourceResolutionAfterMovingAndResizing() {
        // 400x300 source shown at 200x150: one view pixel is two source pixels.
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        source.setPixel(140, 100, Color.RED);
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 150);
        // The last two arguments give the initial 100x50 box in view pixels.
        view.setImage(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), source), 100, 50);

        // Centred 100x50 box = source (100,100)-(300,200).
        Bitmap crop = view.getCropImage();
        assertEquals(200, crop.getWidth());
        assertEquals(100, crop.getHeight());
        // The box spans source x 100..300 and y 100..200, so the marker at source (140, 100) sits
        // at crop (40, 0).
        assertEquals(Color.RED, crop.getPixel(40, 0));

        // Dragged 10 view pixels right: the source window moves 20 pixels.
        touch(view, MotionEvent.ACTION_DOWN, 100, 75);
        touch(view, MotionEvent.ACTION_MOVE, 110, 75);
        touch(view, MotionEvent.ACTION_UP, 110, 75);
        assertEquals(Color.RED, view.getCropImage().getPixel(20, 0));

        // A fixed 1:1 box keeps its ratio when its right-bottom corner is dragged.
        view.setCropSize(60, 60, false);
        touch(view, MotionEvent.ACTION_DOWN, 130, 105);
        touch(view, MotionEvent.ACTION_MOVE, 150, 110);
        touch(view, MotionEvent.ACTION_UP, 150, 110);
        crop = view.getCropImage();
        assertEquals(160, crop.getWidth());
        assertEquals(160, crop.getHeight());
    }

    /**
     * One pointer per event with a shared timestamp. The return value of onTouchEvent is not
     * needed by this test.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
