// Stand-in for the modified GPUImage camera renderer (camera preview, masks, recording). It runs
// the camera preview and keeps what it is given; it draws nothing. A capture hands the listener a
// blank frame of the preview size.
package jp.co.cyberagent.android.gpuimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;

public class GPUImage {
    private final Activity activity;
    private GLSurfaceView surfaceView;
    private GPUImageFilter filter;
    private Camera camera;
    private Camera.Size previewSize;
    private ArrayList<?> masks;
    private boolean mirror;
    private boolean output;

    public GPUImage(Activity activity) {
        this.activity = activity;
    }

    /** Sets the view the preview shows in. */
    public void a(GLSurfaceView view) {
        surfaceView = view;
    }

    /** Sets the camera filter. */
    public void a(jp.co.cyberagent.android.gpuimage.a.a_2 filter) {
        this.filter = filter;
    }

    /** Feeds the camera into the renderer and starts its preview. */
    public void a(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        this.camera = camera;
        try {
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            return;
        }
        camera.startPreview();
    }

    /** Preview size and camera id for face tracking. */
    public void a(Camera.Size size, int cameraId) {
        previewSize = size;
    }

    public void a(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean d() {
        return mirror;
    }

    /** Recording output on or off. */
    public void b(boolean enabled) {
        output = enabled;
    }

    public boolean b() {
        return output;
    }

    /** The mask bundles drawn on faces. */
    public void a(ArrayList<?> masks) {
        this.masks = masks;
    }

    /** Captures the next frame for the listener, on the main thread. */
    public void a(final cl listener) {
        final int w = previewSize != null ? previewSize.width : 1;
        final int h = previewSize != null ? previewSize.height : 1;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
            }
        });
    }
}
