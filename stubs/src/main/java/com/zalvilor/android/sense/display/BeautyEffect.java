// Stand-in for the beauty SDK's still-image renderer (beauty and face masks). It draws nothing: a
// requested capture hands a copy of the source bitmap back, as message 1 to the set handler.
package com.zalvilor.android.sense.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;

public class BeautyEffect {

    public interface FaceCallback {
        void onFaceDetected(int faceCount);
    }

    public interface OnFaceDetectListener {
        void onFaceDetect(int faceCount);
    }

    private final float[] beautyParams = new float[6];
    private Bitmap source;
    private Bitmap result;
    private Handler handler;
    private String maskPath;
    private boolean maskEnabled;
    private boolean editMode;
    private FaceCallback faceCallback;
    private OnFaceDetectListener faceDetectListener;

    public BeautyEffect(Context context, GLSurfaceView view) {
    }

    public void setBeautyParam(int slot, float value) {
        beautyParams[slot] = value;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        source = bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        source = bitmap;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setMaskEnabled(boolean enabled) {
        maskEnabled = enabled;
    }

    public void setMaskPath(String path) {
        maskPath = path;
    }

    public void setFaceCallback(FaceCallback callback) {
        faceCallback = callback;
    }

    public void setFaceDetectListener(OnFaceDetectListener listener) {
        faceDetectListener = listener;
    }

    public void setResultHandler(Handler handler) {
        this.handler = handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSnapshotPending(boolean pending) {
        requestCapture(pending);
    }

    public void requestCapture(boolean capture) {
        if (capture && source != null) {
            result = source.copy(Bitmap.Config.ARGB_8888, true);
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    public Bitmap getProcessedBitmap() {
        return result;
    }

    public Bitmap getResultBitmap() {
        return result;
    }

    public void start() {
    }

    public void pause() {
    }

    public void release() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
