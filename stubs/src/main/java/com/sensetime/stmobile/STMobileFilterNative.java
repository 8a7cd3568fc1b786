// Stand-in for SenseTime's style-filter native library (not served, native code). Processing
// hands the input pixels through unchanged.
package com.sensetime.stmobile;

public class STMobileFilterNative {
    private String style;
    private float intensity;

    public int createInstance() {
        return 0;
    }

    public void setStyle(String modelPath) {
        style = modelPath;
    }

    public void setParam(int type, float value) {
        intensity = value;
    }

    /** Copies the input into the output; returns 0 (done). */
    public int process(byte[] input, int inFormat, int width, int height, byte[] output, int outFormat) {
        System.arraycopy(input, 0, output, 0, Math.min(input.length, output.length));
        return 0;
    }

    public void destroyInstance() {
    }
}
