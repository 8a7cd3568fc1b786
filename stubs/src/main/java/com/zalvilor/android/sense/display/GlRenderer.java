// Stand-in for the SenseTime texture drawer used when recording.
package com.zalvilor.android.sense.display;

public interface GlRenderer {
    void draw(int textureId, int width, int height);

    void draw(FilterRenderer filter, int textureId);
}
