/*
 * Static helpers that read navigation bar size and presence from system resources and key
 * configuration. The two are independent, so a height is returned even on devices where
 * hasNavigationBar is false; callers check presence before reserving the height.
 */
package com.zalvilor.android.hicamera.camera.mask.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * Navigation bar facts the preview screens lay out around.
 */
public class MaskLayoutHelper {

    /**
     * The height of the system navigation bar, or 0 when the system names none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the framework defines no such dimen, which is why 0 is the
        // fallback height.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the device has no hardware menu and back keys, so the system draws a bar.
     */
    public static boolean hasNavigationBar(Context context) {
        // Both hardware keys must be absent; a device with only a back key counts as having no
        // bar.
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
