/*
 * Mutable public fields; f fills all five in its constructor.
 */
package jp.co.cyberagent.android.gpuimage.mask.controller;

/** A mask of data.json: its type and its four corner vertices. */
public class MaskEntry {
    public MaskType maskType;
    public j firstVertices;
    public j secondVertices;
    public j thirdVertices;
    public j fourthVertices;
}
