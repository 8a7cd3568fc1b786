// Stand-in for the beauty SDK's camera renderer (skin beauty, style filters, face actions). It
// keeps what it is given and draws nothing.
package com.zalvilor.android.sense.display;

import jp.co.cyberagent.android.gpuimage.af;

public class BeautyFilter {

    /** Told of face actions (blink, open mouth...) the tracker sees. */
    public interface FaceActionListener {
        void onFaceAction(long event);
    }

    private final float[] beautyParams = new float[6];
    private boolean filterEnabled;
    private int filterMode;
    private String modelPath;
    private Enum<?> filterType;
    private af filter;
    private float intensity = 1f;
    private Object encoder;

    public void setBeautyParam(int slot, float value) {
        beautyParams[slot] = value;
    }

    public void setFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
    }

    /** 0: a model-file style, 1: a shader style. */
    public void setFilterMode(int mode) {
        filterMode = mode;
    }

    public void setModelPath(String path) {
        modelPath = path;
    }

    public void setFilter(String path) {
        modelPath = path;
    }

    public void setFilter(Enum<?> type, af filter) {
        filterType = type;
        this.filter = filter;
    }

    public void setFilterLevel(int level, String key, String label) {
        intensity = level / 100f;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /** The video encoder frames go to while recording, or null. */
    public void setEncoder(Object encoder) {
        this.encoder = encoder;
    }
}
