/*
 * Resolves resources through the context that BaseApplication.getContext() returns, catching every
 * failure and returning a fallback instead. The fallback is "" for strings, 0 for colors and
 * dimensions, and null for color state lists and drawables. Several public names only delegate:
 * getString to getString2, format to getFormattedString, and setProgressDrawable to getDrawable2,
 * so each pair behaves the same.
 */
package com.zalvilor.android.cameralib.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.zalvilor.android.cameralib.app.BaseApplication;
import com.ralsadex.framework.log.LogUtils;

public class ResourceUtils {

    public static final String getString2(int resId) {
        String res;
        Context context = BaseApplication.getContext();

        if (context == null || context.getResources() == null) {
            res = "";
        } else {
            res = "";
            try {
                res = context.getResources().getString(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public static final String getString(int resId) {
        return getString2(resId);
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString2 then fails to find resource 0,
     * so an unknown name yields "".
     */
    public static final String getStringByName(String name) {
        String res;
        Context context = BaseApplication.getContext();

        if (context == null || context.getResources() == null) {
            res = "";
        } else {
            res = "";
            try {
                int resId = context.getResources().getIdentifier(name, "string",
                        context.getPackageName());
                res = getString2(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Fills the format's placeholders with formatArgs; a mismatch, such as a string passed for %d,
     * throws inside the try and yields "".
     */
    public static final String getFormattedString(int resId, Object... formatArgs) {
        String format;
        Context context = BaseApplication.getContext();

        if (context == null || context.getResources() == null) {
            format = "";
        } else {
            format = "";
            try {
                format = context.getResources().getString(resId, formatArgs);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return format;
    }

    public static final String format(int resId, Object... formatArgs) {
        return getFormattedString(resId, formatArgs);
    }

    /**
     * A null context makes the call throw, which is caught, so the result is 0; the getters below
     * fall back the same way.
     */
    public static final int getColor2(int resId) {
        int color = 0;
        Context context = BaseApplication.getContext();
        try {
            color = context.getResources().getColor(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    public static final ColorStateList getColorStateList2(int resId) {
        ColorStateList color = null;
        Context context = BaseApplication.getContext();
        try {
            color = context.getResources().getColorStateList(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    public static final Drawable getDrawable2(int resId) {
        Drawable drawable = null;
        Context context = BaseApplication.getContext();
        try {
            drawable = context.getResources().getDrawable(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public static final Drawable setProgressDrawable(int resId) {
        return getDrawable2(resId);
    }

    public static int getDimensionPixelOffset2(int resId) {
        int dimensionSize = 0;
        Context context = BaseApplication.getContext();
        try {
            dimensionSize = context.getResources().getDimensionPixelOffset(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dimensionSize;
    }

    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds non-negative
     * values to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28. If the density
     * cannot be read, a density of 1 is used.
     */
    public static int dpToPx(float dpSize) {
        int valueDP = (int) (dpSize + 0.5f);
        Context context = BaseApplication.getContext();
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            valueDP = (int) (dpSize * scale + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valueDP;
    }

    /**
     * Uses the same rounding with scaledDensity, which includes the user's font size setting: 14sp
     * at scaledDensity 3.0 gives 42.
     */
    public static int spToPx(int spSize) {
        int valueSP = (int) (spSize + 0.5f);
        Context context = BaseApplication.getContext();
        try {
            final float scale = context.getResources().getDisplayMetrics().scaledDensity;
            valueSP = (int) (spSize * scale + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valueSP;
    }

}
