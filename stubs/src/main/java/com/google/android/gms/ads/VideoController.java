// Stand-in for Google Mobile Ads (AdMob): the plain ads of the stand-in carry no video.
package com.google.android.gms.ads;

public final class VideoController {
    /**
     * Always false here; the real controller reports whether the loaded ad carries video.
     */
    public boolean hasVideoContent() {
        return false;
    }
}
