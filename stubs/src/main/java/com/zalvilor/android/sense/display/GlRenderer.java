// Stand-in for the beauty SDK's GL texture renderer used in video recording; draws nothing.
package com.zalvilor.android.sense.display;

public class GlRenderer {

    public void draw(int textureId, int width, int height) {
    }

    public void draw(FilterRenderer filter, int textureId) {
    }
}
