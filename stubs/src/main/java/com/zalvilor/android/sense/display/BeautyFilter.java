// Stand-in for the SenseTime camera renderer (face tracking, beauty, filters, masks, recording
// hook). It runs the camera preview and keeps what it is given; it draws nothing. A capture
// hands the handler a blank frame of the preview size.
package com.zalvilor.android.sense.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import java.io.IOException;

public class BeautyFilter {

    /** Told of a face action (mouth open, blink...) by its event code. */
    public interface FaceActionListener {
        void onFaceAction(long event);
    }

    private final GLSurfaceView surfaceView;
    private Camera camera;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private Handler handler;
    private Bitmap resultBitmap;
    private FaceActionListener faceActionListener;
    private final float[] beautyParams = new float[8];
    private String modelPath;
    private Object filter;
    private int filterMode;
    private float intensity = 1f;
    private boolean filterEnabled;
    private boolean maskEnabled;
    private String maskPath;
    private Object encoder;

    public BeautyFilter(Context context, GLSurfaceView view) {
        surfaceView = view;
    }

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

    public Camera getCamera() {
        return camera;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Sends message 1 to the handler once the frame is ready in getResultBitmap. */
    public void requestCapture(boolean capture) {
        if (!capture || handler == null) {
            return;
        }
        Camera.Size size = camera != null ? camera.getParameters().getPreviewSize() : null;
        resultBitmap = Bitmap.createBitmap(size != null ? size.height : 480, size != null ? size.width : 640,
                Bitmap.Config.ARGB_8888);
        handler.sendEmptyMessage(1);
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    public void setFaceActionListener(FaceActionListener listener) {
        faceActionListener = listener;
    }

    public FaceActionListener getFaceActionListener() {
        return faceActionListener;
    }

    public void setBeautyParam(int param, float value) {
        beautyParams[param] = value;
    }

    public float getBeautyParam(int param) {
        return beautyParams[param];
    }

    public void setFilter(String modelPath) {
        this.modelPath = modelPath;
    }

    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    public String getModelPath() {
        return modelPath;
    }

    /** A GPUImage filter of the given type, used in filter mode 1. */
    public void setFilter(Enum<?> type, Object filter) {
        this.filter = filter;
    }

    public Object getFilter() {
        return filter;
    }

    /** 0 = model filter, 1 = GPUImage filter. */
    public void setFilterMode(int mode) {
        filterMode = mode;
    }

    public int getFilterMode() {
        return filterMode;
    }

    public void setFilterLevel(int level, String modelName, String label) {
        intensity = level / 100f;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public void setMaskEnabled(boolean enabled) {
        maskEnabled = enabled;
    }

    public boolean isMaskEnabled() {
        return maskEnabled;
    }

    /** The unpacked mask folder (or file) to draw on faces. */
    public void setMaskPath(String path) {
        maskPath = path;
    }

    public String getMaskPath() {
        return maskPath;
    }

    /** The recording's surface encoder, or null when recording stops. */
    public void setEncoder(Object encoder) {
        this.encoder = encoder;
    }

    public Object getEncoder() {
        return encoder;
    }
}
