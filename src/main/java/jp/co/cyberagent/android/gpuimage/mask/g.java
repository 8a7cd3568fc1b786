/*
 * Builds a MaskBundle from an f entry and its frame list, storing both by reference.
 */
package jp.co.cyberagent.android.gpuimage.mask;

import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.mask.controller.f;

/** A mask bundle as MaskFiles loads it. */
public class g extends MaskBundle {

    public g(f entry, ArrayList<Bitmap> frames) {
        this.maskEntry = entry;
        this.frames = frames;
    }
}
