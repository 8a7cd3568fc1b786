/*
 * Extends MaskEntry so that code reading maskType and the vertex fields sees the same values the
 * parser passed in.
 */
package jp.co.cyberagent.android.gpuimage.mask.controller;

/**
 * A mask entry as the mask JSON parser builds it: b name, c type, i animated, h frame count,
 * j texture coordinates. The type and corners are also held under MaskEntry's names.
 */
public class f extends MaskEntry {
    public String b;
    public MaskType c;
    public boolean i;
    public int h;
    /**
     * Not set by the constructor, so it stays null until assigned.
     */
    public float[] j;

    /**
     * upLeft, upRight, downLeft and downRight go to the first through fourth vertices in that
     * order.
     */
    public f(String name, MaskType type, boolean isAnimation, j upLeft, j upRight, j downLeft, j downRight, int frames) {
        b = name;
        c = type;
        i = isAnimation;
        h = frames;
        maskType = type;
        firstVertices = upLeft;
        secondVertices = upRight;
        thirdVertices = downLeft;
        fourthVertices = downRight;
    }
}
