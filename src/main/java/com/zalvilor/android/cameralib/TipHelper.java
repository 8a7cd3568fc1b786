/*
 * Drives a tip text view through one main-thread handler. showText cancels any pending hide and
 * shows the text, showTip also schedules a hide one second later, and release drops pending hides
 * when the screen goes away.
 */
package com.zalvilor.android.cameralib;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/** Shows short hints (filter names, countdowns, slider values) in a text view in the preview. */
public class TipHelper {
    private static final long TIP_DURATION = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Shows the text, then hides it after a second. */
    public void showTip(final TextView view, String text) {
        showText(view, text);
        // Posted on the main looper, so the hide runs on the UI thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide(view);
            }
        }, TIP_DURATION);
    }

    public void showTip(TextView view, FilterItem item) {
        showFilterTip(view, item);
    }

    public void showFilterTip(TextView view, FilterItem item) {
        showTip(view, view.getResources().getString(item.nameRes));
    }

    public void showCountdown(TextView view, String text) {
        showText(view, text);
    }

    /** Shows the text until hide is called. */
    public void showText(TextView view, String text) {
        // Clears every pending hide of this helper, for any view, so a tip shown earlier can't
        // hide newer text early.
        handler.removeCallbacksAndMessages(null);
        view.setText(text);
        show(view);
    }

    public void show(TextView view) {
        view.setVisibility(View.VISIBLE);
    }

    public void hide(TextView view) {
        view.setVisibility(View.GONE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
