/*
 * Fixed set of filter styles; renaming a constant changes its stored key, so choices saved earlier
 * no longer match.
 */
package com.zalvilor.android.cameralib;

/** A shader-built filter style; its name() is the preference key of the style. */
public enum FilterType {
    NUM1, NUM2, NUM3, NUM6, NUM7, NUM8, NUM9, NUM11, NUM12, NUM15, NUM21, NUM25, NUM27, NUM31,
    NUM32, NUM36, NUM38, NUM68, NUM80, NUM81,
    /** The original picture, no style. */
    NUM101,
    /** The mirror style. */
    NUM102
}
