/*
 * Adds a one-off attention bounce to an ImageLyt tile and records in a flag that the bounce has
 * started, so callers can check isAnimationPlayed before playing it again.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/** Home-screen menu tile: an ImageLyt whose icon can bounce once to draw the eye. */
public class IconMenuLyt extends ImageLyt {
    private boolean animationPlayed;

    public IconMenuLyt(Context context) {
        this(context, null);
    }

    public IconMenuLyt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAnimationPlayed() {
        return animationPlayed;
    }

    public void playAnimation() {
        // Set when the animation starts and never cleared, so it means the bounce has started at
        // least once.
        animationPlayed = true;
        // Scales to 120% about the icon's centre. Each pass takes 300 ms, and 3 repeats in reverse
        // mode give four passes (grow, shrink, grow, shrink): 1.2 s in all, ending at normal size.
        ScaleAnimation bounce = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        bounce.setDuration(300);
        bounce.setRepeatCount(3);
        bounce.setRepeatMode(Animation.REVERSE);
        // Only the icon moves; the label stays still.
        iconView.startAnimation(bounce);
    }
}
