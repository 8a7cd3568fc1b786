/*
 * Drives SnapBitmapView and SnapWordsView through touch events and logs their listener callbacks
 * in one list to check the order they fire in. The sticker test places a 60x60 bitmap at (100,
 * 100), drags it, and checks the result bitmap pixels and the remove mark. The word test checks
 * that a word needs a second tap before its edit listener runs, and that its remove child deletes
 * it. JUnit makes a new instance for each test method, so events starts empty in both.
 */
package com.zalvilor.android.hicamera.view.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    @Test
    public void stickerIsPlacedDraggedIntoTheResultAndRemovedByItsMark() {
        final SnapBitmapView view = new SnapBitmapView(context);
        layout(view, 300, 300);
        view.init();
        view.setStickerCallBack(new SnapStickerListener() {
            public void onStickerChanged(SnapSticker sticker) { events.add("changed"); }
            public void onStickerRemoved() {
                events.add("removed");
                // Removal runs through this callback: after the mark is tapped, the test expects
                // getResultBitmap to be null.
                view.removeCurSticker();
            }
            // Not logged, so touch-ups never appear in events.
            public void onStickerTouchUp() { view.setTouchResult(false); }
            public void onStickerCleared() { events.add("cleared"); }
            public void onStickerSelected(SnapSticker sticker) { events.add("selected"); }
        });
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        SnapSticker sticker = new SnapSticker(300);
        sticker.setBitmap(bitmap);
        Matrix at = new Matrix();
        at.postTranslate(100, 100);
        // Only the second matrix carries the translation, which puts the 60x60 bitmap over
        // 100..160 on both axes. The other two matrices are identities.
        view.addSticker(sticker, new Matrix(), at, new Matrix());
        view.notifyStickerAdded();

        assertEquals(Color.GREEN, view.getResultBitmap().getPixel(130, 130));
        // 0 is fully transparent: the result bitmap holds nothing outside the sticker.
        assertEquals(0, view.getResultBitmap().getPixel(20, 20));
        // A touch beside the sticker is not taken; one on it is, and drags it.
        assertEquals(false, touch(view, MotionEvent.ACTION_DOWN, 20, 20));
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 130, 130));
        touch(view, MotionEvent.ACTION_MOVE, 180, 130);
        touch(view, MotionEvent.ACTION_UP, 180, 130);
        // The 50-pixel drag moves the sticker to x 150..210. (205, 130) is now green and (120,
        // 130), left of it, is clear.
        assertEquals(Color.GREEN, view.getResultBitmap().getPixel(205, 130));
        assertEquals(0, view.getResultBitmap().getPixel(120, 130));

        // The mark at its left-top corner (150, 100) removes it.
        touch(view, MotionEvent.ACTION_DOWN, 150, 100);
        assertNull(view.getResultBitmap());
        // The expected order is two selections, then a change, then the removal. The missed touch
        // at (20, 20) adds nothing.
        assertEquals("[selected, selected, changed, removed]", events.toString());
    }

    @Test
    public void wordIsAddedEditedOnSecondTapAndRemoved() {
        SnapWordsView words = new SnapWordsView(context);
        // A one-element array so the anonymous listener can hand out the TextView it receives.
        final TextView[] edited = new TextView[1];
        words.setOnEditSnapWordListener(new SnapWordsView.OnEditSnapWordListener() {
            public void onEditSnapWord(TextView snapText) { edited[0] = snapText; }
        });
        words.setRemoveSnapListener(new SnapWordsView.OnRemoveSnapListener() {
            public void onRemoveSnap() { events.add("removed"); }
        });
        words.addSnapWord("hello");
        words.addSnapWord("world");
        // Child 0 is the first word added, which the edit check below expects to read "hello".
        SnapWordView first = (SnapWordView) words.getChildAt(0);

        // The first tap only selects a word that was not selected; the second opens it.
        touch(first, MotionEvent.ACTION_DOWN, 5, 5);
        touch(first, MotionEvent.ACTION_UP, 5, 5);
        assertNull(edited[0]);
        touch(first, MotionEvent.ACTION_DOWN, 5, 5);
        touch(first, MotionEvent.ACTION_UP, 5, 5);
        assertEquals("hello", edited[0].getText().toString());
        // The listener gets the word's own TextView, the one that is a child of this SnapWordView.
        assertSame(first, edited[0].getParent());

        // Clicking child 1 of the SnapWordView removes the word: one of the two words remains and
        // the remove listener fires once.
        first.getChildAt(1).performClick();
        assertEquals(1, words.getChildCount());
        assertEquals("[removed]", events.toString());
    }

    private static void layout(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    /**
     * Returns whether the view consumed the event. The sticker test uses this to tell a hit from a
     * miss.
     */
    private static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
