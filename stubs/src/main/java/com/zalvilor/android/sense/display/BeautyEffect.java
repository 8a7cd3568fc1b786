// Stand-in for the SenseTime still-image beauty renderer. It keeps the parameters it is given;
// it draws nothing.
package com.zalvilor.android.sense.display;

public class BeautyEffect {
    private final float[] beautyParams = new float[5];

    public void setBeautyParam(int param, float value) {
        beautyParams[param] = value;
    }

    public float getBeautyParam(int param) {
        return beautyParams[param];
    }
}
