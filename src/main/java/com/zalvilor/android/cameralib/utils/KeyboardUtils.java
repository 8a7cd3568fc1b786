/*
 * Static helpers for the soft keyboard. showSoftInput and hideSoftInput go through the activity's
 * InputMethodManager. The listener hook measures how much of the decor view's height lies below
 * the window's visible frame. It keeps its own last-visible flag, so callers hear only when the
 * keyboard appears or goes away, not every layout pass.
 */
package com.zalvilor.android.cameralib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Soft keyboard: show, hide, and follow its height from the window's visible frame. */
public class KeyboardUtils {

    public interface OnKeyboardChangeListener {
        void onKeyboardChange(int height, boolean visible);
    }

    public static void showSoftInput(EditText editText, Activity activity) {
        // Focus comes first, because showSoftInput targets the focused view, and an EditText
        // without focus would get no keyboard.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(EditText editText, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The EditText is used only for its window token; 0 passes no hide flags.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** Reports each change; the keyboard counts as shown when it covers over a quarter of the screen. */
    public static void setOnKeyboardChangeListener(Activity activity, final OnKeyboardChangeListener listener) {
        final View root = activity.getWindow().getDecorView();
        // This class never removes the listener, so it keeps firing on every global layout of the
        // window for as long as the decor view lives.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so a first pass with the keyboard hidden reports nothing.
            private boolean lastVisible;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                int screenHeight = root.getRootView().getHeight();
                // Example: a root view 2000 px high with the frame bottom at 1200 gives 800 px.
                // With no keyboard, only a bottom inset such as a navigation bar is left.
                int height = screenHeight - frame.bottom;
                // 800 > 2000 / 4 = 500 counts as shown, while a 100 px bar alone never does.
                boolean visible = height > screenHeight / 4;
                if (visible != lastVisible) {
                    lastVisible = visible;
                    listener.onKeyboardChange(height, visible);
                }
            }
        });
    }
}
