/*
 * Checks BubbleSeekBar built with the attributes bsb_min -100 and bsb_max 100. Its getters report
 * progress counted from the minimum, while its finish listener gets signed values and fires for
 * touch gestures, not for a setProgress call. The bar is laid out at 400x100 so that touches at
 * its two ends reach the limits of the range.
 */
package com.zalvilor.android.hicamera.view.bubble;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalvilor.android.hicamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BubbleSeekBarTest {

    @Test
    public void signedRangeReachesTheListenerOnUserDragsOnly() {
        BubbleSeekBar bar = new BubbleSeekBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bsb_min, "-100").addAttribute(R.attr.bsb_max, "100").build());
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 100);
        final List<String> heard = new ArrayList<>();
        bar.setOnProgressChangedListener(new BubbleSeekBar.ProgressListenerAdapter() {
            @Override
            public void onProgressFinished(int progress, float progressFloat, int maxProgress) {
                heard.add(progress + "/" + maxProgress);
            }
        });
        // getProgress and getMax are offset from the minimum: -40 - (-100) = 60 and 100 - (-100) =
        // 200. No listener entry is expected from this call, since the final list holds only the
        // two touch results.
        bar.setProgress(-40f);
        assertEquals(60, bar.getProgress());
        assertEquals(200, bar.getMax());

        long now = SystemClock.uptimeMillis();
        // A tap near the right end (x 399 of 400) and then one near the left (x 1) finish at the
        // extremes. The listener gets 100 and -100 with maxProgress 100, not the offset values the
        // getters returned.
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 399, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 399, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 50, 0));
        assertEquals("[100/100, -100/100]", heard.toString());
    }
}
