/*
 * Plain holder; g sets both fields in its constructor.
 */
package jp.co.cyberagent.android.gpuimage.mask;

import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.mask.controller.MaskEntry;

/** A mask and its frame bitmaps. */
public class MaskBundle {
    public MaskEntry maskEntry;
    public ArrayList<Bitmap> frames;
}
