/*
 * Fades views in or out with 200 ms alpha animations, and every public method funnels into fade.
 * Running animators sit in one static list, so cancelAll and release stop the fades on every
 * screen at once.
 */
package com.zalvilor.android.cameralib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Fades the "go to first" and "go to last" buttons of the filter strips in and out. The animate*
 * names are the same fades.
 */
public class FilterAnimations {
    private static final long DURATION = 200;
    private static final List<Animator> running = new ArrayList<>();

    public static void showGotoFirst(View view) {
        fade(view, true);
    }

    public static void showGotoLast(View view) {
        fade(view, true);
    }

    public static void hideGotoFirst(View view) {
        fade(view, false);
    }

    public static void hideGotoLast(View view) {
        fade(view, false);
    }

    public static void animateFirstIn(View view) {
        showGotoFirst(view);
    }

    public static void animateLastIn(View view) {
        showGotoLast(view);
    }

    public static void animateFirstOut(View view) {
        hideGotoFirst(view);
    }

    public static void animateLastOut(View view) {
        hideGotoLast(view);
    }

    private static void fade(final View view, final boolean show) {
        // Skips a null view or one already in the wanted state; any visibility other than VISIBLE
        // counts as hidden, so hiding an INVISIBLE view does nothing.
        if (view == null || (view.getVisibility() == View.VISIBLE) == show) {
            return;
        }
        // A fade-in is seen only once the view is VISIBLE; the final visibility is applied only
        // when the animation ends.
        view.setVisibility(View.VISIBLE);
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", show ? 0f : 1f, show ? 1f : 0f);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha goes back to 1, so a hidden view shows at full opacity when it is next
                // made visible without a fade.
                view.setAlpha(1f);
                view.setVisibility(show ? View.VISIBLE : View.GONE);
                running.remove(animator);
            }
        });
        running.add(animator);
        animator.start();
    }

    public static void cancelAll() {
        // Iterates over a copy because cancel runs onAnimationEnd, which removes the animator from
        // running in the middle of the loop.
        for (Animator animator : new ArrayList<>(running)) {
            animator.cancel();
        }
    }

    public static void release() {
        cancelAll();
        running.clear();
    }
}
