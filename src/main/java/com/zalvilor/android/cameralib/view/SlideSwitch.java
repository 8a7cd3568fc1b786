/*
 * A View that flips its open flag on each click, redraws, and then calls the listener's onOpen or
 * onClose for the new state. setState changes only the look and never calls the listener. onDraw
 * paints a pill-shaped track in the colour for the state, with a white knob at the right end when
 * open and at the left end when closed.
 */
package com.zalvilor.android.cameralib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** An on/off switch: a tap flips it and tells the listener onOpen or onClose. */
public class SlideSwitch extends View implements View.OnClickListener {

    public interface SlideListener {
        void onOpen();

        void onClose();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean open;
    private SlideListener listener;

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setState(boolean open) {
        this.open = open;
        invalidate();
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The state is flipped before the callback, so the listener already sees the new value of
        // open.
        setState(!open);
        if (listener != null) {
            if (open) {
                listener.onOpen();
            } else {
                listener.onClose();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        paint.setColor(open ? Color.rgb(0x26, 0xA6, 0x9A) : Color.rgb(0xBD, 0xBD, 0xBD));
        canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // A knob radius of h/2 − 2 leaves a 2 px rim. With h = 40, the centre sits at x = 20 when
        // closed and at w − 20 when open.
        canvas.drawCircle(open ? w - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
    }
}
