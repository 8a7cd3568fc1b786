/*
 * Only two modes; f stores the chosen one in both c and maskType.
 */
package jp.co.cyberagent.android.gpuimage.mask.controller;

/** How a mask sits on a face: Flat is a quad placed by the MVP, Cover follows the landmarks. */
public enum MaskType {
    Flat, Cover
}
