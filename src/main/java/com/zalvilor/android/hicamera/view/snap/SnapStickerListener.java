/*
 * Callbacks through which a SnapBitmapView reports focus, edits, delete requests, clearing and the
 * end of touches it claimed.
 */
package com.zalvilor.android.hicamera.view.snap;

/** Events of a SnapBitmapView. */
public interface SnapStickerListener {
    /** The focused sticker was moved, scaled or turned. */
    void onStickerChanged(SnapSticker sticker);

    /** The delete mark was tapped; SnapBitmapView.getCurRemoveSticker() names the sticker. */
    void onStickerRemoved();

    /** A touch that the view took has ended. */
    void onStickerTouchUp();

    /** All stickers were removed. */
    void onStickerCleared();

    /**
     * A sticker gained focus, by touch or as the newest one added.
     */
    void onStickerSelected(SnapSticker sticker);
}
