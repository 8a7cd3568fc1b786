/*
 * RatingBar subclass that adds a StepSize enum for half or whole stars and a listener that fires
 * only for changes made by the user.
 */
package com.zalvilor.android.hicamera.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/** Star bar of the rating dialog; its listener hears the stars the user sets. */
public class GPRatingBar extends RatingBar {

    public enum StepSize {
        Half(0.5f), Full(1f);

        /**
         * The star increment passed to RatingBar.setStepSize: 0.5 or 1.
         */
        final float step;

        StepSize(float step) {
            this.step = step;
        }
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    public GPRatingBar(Context context) {
        this(context, null);
    }

    public GPRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStar(float star) {
        // setRating reaches the wrapped listener with fromUser false, so star values set here are
        // not forwarded.
        setRating(star);
    }

    public void setStepSize(StepSize stepSize) {
        setStepSize(stepSize.step);
    }

    public void setOnRatingChangeListener(final OnRatingChangeListener listener) {
        // Null clears the underlying listener instead of wrapping null.
        setOnRatingBarChangeListener(listener == null ? null : new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Drops programmatic changes such as setStar, so the callback sees only stars the
                // user set.
                if (fromUser) {
                    listener.onRatingChange(rating);
                }
            }
        });
    }
}
