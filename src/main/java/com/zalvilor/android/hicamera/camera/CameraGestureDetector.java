/*
 * Turns raw touch events on a view into gesture callbacks. A one-finger stroke is judged on
 * release as a right or left swipe, a vertical swipe that reports cancel, or a tap. With more than
 * one finger, each move compares the current finger spacing with the previous one to request one
 * zoom step in or out. The down point and the last spacing are kept in fields between events, so
 * one instance must see the whole event stream of a gesture.
 */
package com.zalvilor.android.hicamera.camera;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.ImageUtils;

public class CameraGestureDetector implements View.OnTouchListener {
    private float p1x;
    private float p1y;
    private float p2x;
    private float p2y;
    /**
     * Finger spacing from the last pointer-down or move, which each new move is compared against;
     * it starts at 1 so a comparison has a value even before any pointer-down.
     */
    private float lastSpan = 1f;
    /**
     * Minimum travel for a swipe and the exclusive upper bound for a tap, in the same units as the
     * event coordinates; at the default 0 the strict tap test can never hold.
     */
    private int touchSlop = 0;
    private CameraGestureCallback listener;
    private Context context;

    public CameraGestureDetector(Context context, CameraGestureCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setTouchSlop(int value) {
        touchSlop = value;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With one pointer only the down and up points matter, and the path between them is
        // ignored.
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    p1x = event.getX();
                    p1y = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    p2x = event.getX();
                    p2y = event.getY();
                    // Worked case with slop 10: down at (100,200) and up at (160,210) give dx 60
                    // and dy 10, so the stroke is horizontal, dx exceeds the slop, and right
                    // fires. When |dx| equals |dy|, no swipe branch matches and only the tap test
                    // is left.
                    if (Math.abs(p2y - p1y) < Math.abs(p2x - p1x) && (p2x - p1x) > touchSlop) {
                        // from left to right
                        if (listener != null) {
                            listener.right();
                        }
                    } else if (Math.abs(p2y - p1y) < Math.abs(p2x - p1x) && (p1x - p2x) > touchSlop) {
                        // from right to left
                        if (listener != null) {
                            listener.left();
                        }
                    } else if (Math.abs(p2y - p1y) > Math.abs(p1x - p2x) && Math.abs(p2y - p1y) > touchSlop) {
                        if (listener != null) {
                            listener.cancel();
                        }
                    } else if (Math.abs(p2y - p1y) < touchSlop && Math.abs(p2x - p1x) < touchSlop) {
                        if (listener != null) {
                            listener.takePhoto(p2x, p2y);
                        }
                    }

                    break;
            }

        } else {
            int mainAction = event.getAction();
            // Masking strips the pointer index bits, so pointer-down and pointer-up events for any
            // finger match their case labels.
            int secondAction = mainAction & MotionEvent.ACTION_MASK;
            switch (secondAction) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    try {
                        float span = ImageUtils.getFingerSpacing(event);
                        // Equal spacing fires nothing, and each move reports at most one zoom
                        // step; lastSpan is then updated so the next move compares against this
                        // one.
                        if (span > lastSpan) {
                            if (listener != null) {
                                listener.handleZoom(true);
                            }
                        } else if (span < lastSpan) {
                            if (listener != null) {
                                listener.handleZoom(false);
                            }
                        }
                        lastSpan = span;
                    } catch (RuntimeException e) {
                        Analytics.getInstance().reportError(context, e);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A new finger resets the baseline, so the first move after it compares with
                    // the spacing at that touch, not with the end of an earlier pinch.
                    lastSpan = ImageUtils.getFingerSpacing(event);
                    // The down point no longer belongs to a one-finger gesture, so the final up
                    // event compares against NaN and triggers nothing.
                    p1x = Float.NaN;
                    p1y = Float.NaN;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
            }

        }

        // Consuming every event, including the first down, keeps the view delivering the rest of
        // the gesture to this listener.
        return true;
    }
}
