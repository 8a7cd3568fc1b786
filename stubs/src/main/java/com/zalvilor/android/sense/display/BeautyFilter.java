// Stand-in for the beauty SDK's camera renderer (skin beauty, style filters, face masks, face
// actions, recording hook). It runs the camera preview and keeps what it is given; it draws
// nothing. A requested capture hands a blank frame of the preview size, as message 1 to the set
// handler.
package com.zalvilor.android.sense.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.af;

public class BeautyFilter {

    /** Told of face actions (blink, open mouth...) the tracker sees. */
    public interface FaceActionListener {
        void onFaceAction(long event);
    }

    private final float[] beautyParams = new float[8];
    private boolean filterEnabled;
    private int filterMode;
    private String modelPath;
    private Enum<?> filterType;
    private af filter;
    private float intensity = 1f;
    private Object encoder;
    private Camera camera;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private Handler handler;
    private Bitmap result;
    private boolean maskEnabled;
    private String maskPath;
    private FaceActionListener faceActionListener;

    public BeautyFilter(Context context, GLSurfaceView view) {
    }

    public void setBeautyParam(int slot, float value) {
        beautyParams[slot] = value;
    }

    public float getBeautyParam(int slot) {
        return beautyParams[slot];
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

    public String getModelPath() {
        return modelPath;
    }

    public int getFilterMode() {
        return filterMode;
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

    /** Opens the camera and starts its preview. */
    public void onResume() {
        if (Camera.getNumberOfCameras() <= cameraId) {
            cameraId = 0;
        }
        camera = Camera.open(cameraId);
        try {
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            return;
        }
        camera.startPreview();
    }

    public void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onDestroy() {
        onPause();
    }

    public void switchCamera() {
        onPause();
        cameraId = 1 - cameraId;
        onResume();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void requestCapture(boolean capture) {
        if (capture && handler != null) {
            Camera.Size size = camera != null ? camera.getParameters().getPreviewSize() : null;
            result = Bitmap.createBitmap(size != null ? size.height : 480, size != null ? size.width : 640,
                    Bitmap.Config.ARGB_8888);
            handler.sendEmptyMessage(1);
        }
    }

    public Bitmap getResultBitmap() {
        return result;
    }

    /** The mask folder (or file in it) drawn on faces. */
    public void setMaskPath(String path) {
        maskPath = path;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskEnabled(boolean enabled) {
        maskEnabled = enabled;
    }

    public boolean isMaskEnabled() {
        return maskEnabled;
    }

    public void setFaceActionListener(FaceActionListener listener) {
        faceActionListener = listener;
    }
}
