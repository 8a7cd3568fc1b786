/*
 * Owns one android.hardware.Camera at a time: it opens it with chosen preview and picture sizes,
 * hands it to a GPUImage instance that renders the preview, and turns shutter presses into saved
 * photos. startPreview opens the id in cameraId when no camera is open, then configures parameters
 * and passes orientation and mirroring to the renderer. closeCamera releases the device and clears
 * the field, which lets switchCamera reopen with another id. takePhoto writes the raw JPEG to the
 * cache directory, decodes a downsampled bitmap on a new thread, saves it through BitmapLoader and
 * posts the result to the callback on the calling thread. previewSize and flashMode persist across
 * openings.
 */
package com.zalvilor.android.cameralib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.callback.PhotoCallback;
import com.zalvilor.android.cameralib.utils.ErrorLogger;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.ralsadex.framework.log.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.cl;
import jp.co.cyberagent.android.gpuimage.mask.controller.CameraFaceFrameConsumer;

public class CameraController implements CameraApi {

    /**
     * Passed to ImageUtils.getMaxDimension and BitmapLoader.saveBitmap when sizing and saving
     * photos.
     */
    String cameraKey;

    /**
     * Static, so every controller shares the width measured by the most recent constructor;
     * configureParameters derives the preview size bound from it.
     */
    private static int mScreenWidth = 0;

    /**
     * Id that startPreview opens; switchCamera toggles it between the two ids below.
     */
    private int cameraId = 0;
    /**
     * -1 only until the constructor, which falls back to id 1 for front and 0 for back when no
     * camera with that facing is found.
     */
    private int frontCameraId = -1;
    private int backCameraId = -1;

    /**
     * Camera.Parameters flash mode string, kept across openings so configureParameters reapplies
     * it whenever the device lists it as supported.
     */
    private String flashMode = "off";

    private int mDisplayRotation = 0;

    /**
     * Preview orientation from the last startPreview; takePhoto uses it as the photo rotation when
     * shouldKeepOrientation is true.
     */
    int mOrientation = 0;
    /**
     * Rotation handed to BitmapLoader.saveBitmap; it is written in the picture callback and read
     * by the decode thread that callback starts.
     */
    int photoRotation = 0;

    /**
     * Chosen once, by the first configureParameters call that finds it null, then reused for every
     * later opening, including after switchCamera.
     */
    private Camera.Size previewSize;
    /**
     * Recomputed on each configureParameters call from the preview aspect ratio.
     */
    private Camera.Size pictureSize;

    /**
     * Null while no camera is open; closeCamera always resets it to null.
     */
    public Camera camera;

    private GPUImage gpuImage;

    private CameraHelper cameraHelper;

    private Activity activity;

    private PreviewSizeComparator sizeComparator = new PreviewSizeComparator();

    public int getCameraId() {
        return cameraId;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * No camera is opened here; restartPreview or switchCamera does that. The starting camera is
     * the front one only when hasFrontAndBackCamera holds, otherwise the back one.
     */
    public CameraController(Activity activity, String cameraKey){


        this.activity = activity;

        this.cameraKey = cameraKey;

        cameraHelper = new CameraHelper();

        gpuImage = new GPUImage(activity);

        mScreenWidth = com.zalvilor.android.cameralib.utils.ImageUtils.getScreenSize(this.activity).x;

        frontCameraId = cameraHelper.findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        backCameraId = cameraHelper.findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK);

        // Example: a device reporting only a back camera with id 0 gets frontCameraId 1, so
        // switchCamera tries id 1; if that open fails, openCameraById logs it and camera stays
        // null.
        frontCameraId = frontCameraId == -1 ? 1 : frontCameraId;
        backCameraId = backCameraId == -1 ? 0 : backCameraId;

        cameraId = hasFrontAndBackCamera() ? frontCameraId : backCameraId;
    }

    /**
     * Only logs the value and forwards it to the shared face-frame consumer; mOrientation and
     * photoRotation are not changed.
     */
    public void setDeviceOrientation(int orientation) {
        Log.d("orientation", "setDeviceOrientation: " + orientation);
        CameraFaceFrameConsumer.getInstance().setOrientation(orientation);
    }

    /**
     * With closeCamera false and a camera already open, the same Camera object is reconfigured and
     * handed to the renderer again instead of being reopened.
     */
    public void restartPreview(boolean closeCamera) {

        if(closeCamera) {
            closeCamera();
        }

        startPreview(cameraId);

    }

    public void releaseCamera(){
        closeCamera();
    }

    public void setPreviewView(GLSurfaceView glPreview) {
        gpuImage.a(glPreview);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setFilter(jp.co.cyberagent.android.gpuimage.a.a_2 filter) {
        gpuImage.a(filter);
    }

    public void setOutputEnabled(boolean enabled) {
        gpuImage.b(enabled);
    }

    public void setEffect(cl effect) {
        gpuImage.a(effect);
    }

    public void setMirror(boolean mirror) {
        gpuImage.a(mirror);
    }

    public void setMaskArray(jp.co.cyberagent.android.gpuimage.mask.a_2 parser) {
        gpuImage.a(parser);
    }

    public boolean isRecording() {
        return gpuImage.b();
    }

    public boolean isMirrored() {
        return gpuImage.d();
    }

    public boolean hasFrontAndBackCamera() {
        return cameraHelper.hasFrontCamera() && cameraHelper.hasBackCamera();
    }

    /**
     * Closing first makes startPreview's null check open the new id; any id other than
     * frontCameraId switches to the front camera.
     */
    public void switchCamera() {

        closeCamera();

        if(cameraId == frontCameraId) {
            cameraId = backCameraId;
        } else {
            cameraId = frontCameraId;
        }

        startPreview(cameraId);
    }

    /**
     * Opens a device only when camera is null, so an open one is reused. The parameter picks the
     * id to open and goes to gpuImage with the preview size, while orientation and facing come
     * from the cameraId field; both callers pass that field, so the two agree. If opening fails,
     * nothing else happens.
     */
    private void startPreview(int cameraId) {

        if(camera == null) {
            camera = openCameraById(cameraId);

        }

        if (camera != null) {

            int rotation = activity.getWindowManager().getDefaultDisplay()
                    .getRotation();

            // Depends on the camera id and the current display rotation; the value is also kept
            // for takePhoto.
            mOrientation = cameraHelper.getPreviewOrientation(this.cameraId, rotation);
            // Runs before the preview size is read back below, so the renderer receives the size
            // actually applied.
            configureParameters();
            CameraHelper.CameraInfoHolder cameraInfo = new CameraHelper.CameraInfoHolder();
            cameraHelper.readCameraInfo(this.cameraId, cameraInfo);
            // Front-facing cameras are mirrored in the preview.
            boolean cameraMirror = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            gpuImage.a(camera, mOrientation, cameraMirror, false);

            Camera.Size cameraPreviewSize = null;

            // Read back from the camera rather than taken from previewSize, since
            // configureParameters sets a size only when one was chosen, and setParameters can
            // fail.
            try {

                if(camera != null) {

                    Camera.Parameters parameters = camera.getParameters();

                    if(parameters != null) {
                        cameraPreviewSize = parameters.getPreviewSize();
                    }
                }

            } catch (Exception e) {
                if (LogUtils.isDebug()) {
                    LogUtils.printStackTrace(e);
                }
            }

            if(cameraPreviewSize != null) {
                gpuImage.a(cameraPreviewSize, cameraId);
            }

        }
    }

    /**
     * Returns null instead of throwing when the device cannot be opened; the exception is reported
     * to Analytics.
     */
    private Camera openCameraById(int id){
        Camera camera = null;

        try {
            camera = cameraHelper.openCamera(id);
        } catch (Exception e) {
            Analytics.getInstance().logError(activity, e);
        }

        return camera;
    }

    /**
     * Stops the preview and detaches the texture and frame callback before releasing. The field is
     * nulled even when one of those steps throws, so the next startPreview opens a fresh device.
     */
    private void closeCamera() {
        if (null == camera) {
            return;
        }
        try {
            camera.stopPreview();
            camera.setPreviewTexture(null);
            camera.setPreviewCallback(null);
            camera.release();
        } catch (Exception e) {
            Analytics.getInstance().logError(activity, e);
        }
        camera = null;
    }

    /**
     * Returns without changes if parameters cannot be read. The preview bound is the screen width
     * minus 300 when that exceeds 600, else 600: a 1080 px screen gives 780, and a 720 px screen
     * gives 420, so 600 is used. Optional features are set only when the device lists them. A
     * failing setParameters is logged and the camera keeps its earlier settings.
     */
    private void configureParameters(){

        Camera.Parameters cameraParameters = null;

        try {
            cameraParameters = camera.getParameters();
        } catch (Exception e) {
            return;
        }

        if(cameraParameters == null) {
            return;
        }

        if (previewSize == null) {

            if(mScreenWidth - 300 > 600) {
                previewSize = chooseBestSize(cameraParameters.getSupportedPreviewSizes(), 1.33f, mScreenWidth - 300);
            } else {
                previewSize = chooseBestSize(cameraParameters.getSupportedPreviewSizes(), 1.33f, 600);
            }
        }

        // 0 when no preview size exists, which always takes the else branch below.
        float previewScale = (previewSize != null ? ((float) previewSize.width / (float) previewSize.height) : 0);

        // A preview within 0.1 of 1.33 asks for a 4:3 picture whose short side reaches 960.
        // Otherwise the bound is 0; no size falls below it, so chooseBestSize returns the entry
        // with the shortest side.
        if (Math.abs(1.33f - previewScale) <= 0.1F) {
            pictureSize = chooseBestSize(cameraParameters.getSupportedPictureSizes(), 1.33f, 960);
        } else {
            pictureSize = chooseBestSize(cameraParameters.getSupportedPictureSizes(), 1.33f, 0);
        }

        if (previewSize != null){
            cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
        }

        if (pictureSize != null){
            cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
        }

        List<String> supportFocusMode = cameraParameters.getSupportedFocusModes();
        if (supportFocusMode.contains("continuous-picture")){
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        List<String> supportFlashMode = cameraParameters.getSupportedFlashModes();
        if (supportFlashMode != null && supportFlashMode.contains(flashMode)){
            cameraParameters.setFlashMode(flashMode);
        }

        List<String> supportAntiband = cameraParameters.getSupportedAntibanding();
        if (supportAntiband != null && supportAntiband.contains("auto")){
            cameraParameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
        }

        List<String> supportWhiteBalance = cameraParameters.getSupportedWhiteBalance();
        if (supportWhiteBalance != null && supportWhiteBalance.contains("auto")){
            cameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        }

        try{
            camera.setParameters(cameraParameters);
        } catch (Exception e) {
            Analytics.getInstance().logError(activity, e);
        }
    }

    public void setMaskList(ArrayList<jp.co.cyberagent.android.gpuimage.mask.g> maskArray) {
        gpuImage.a(maskArray);
    }

    /**
     * Sorts the list in place, largest short side first. If even the largest short side is below
     * maxPreviewSize, it returns the first size whose ratio matches, or the last entry when none
     * does. Otherwise it walks down and remembers the latest match whose short side reaches the
     * bound. At the first size below the bound it returns that match, or the largest size if
     * nothing matched. If no size falls below the bound, the walk ends and the last entry is
     * returned.
     */
    private Camera.Size chooseBestSize(List<Camera.Size> list, float previewScale, int maxPreviewSize) {

        if (list == null || list.size() == 0) {
            return null;
        } else if (list.size() == 1) {
            return list.get(0);
        } else {

            // The list comes from Camera.Parameters, so it stays reordered for the caller.
            Collections.sort(list, sizeComparator);

            int index = 0;

            // Compares the shorter side of the largest size against the bound: width for portrait
            // or square sizes, height for landscape ones.
            if ((list.get(0).height >= list.get(0).width && list.get(0).width < maxPreviewSize) || (list.get(0).height < list.get(0).width && list.get(0).height < maxPreviewSize)) {
                Iterator<Camera.Size> sizeIterator = list.iterator();
                while (sizeIterator.hasNext()) {
                    if (isAspectRatioMatch(sizeIterator.next(), previewScale)) {
                        break;
                    } else {
                        index += 1;
                    }
                }

            } else {
                // Example with bound 600 and ratio 1.33, sorted as 1920x1080, 1280x720, 960x720,
                // 640x480. The first two do not match and move index to 2. 960x720 matches, so res
                // becomes 2. 640x480 has short side 480 < 600, so index resets to 2 and 960x720 is
                // returned.
                int res = 0;
                Iterator<Camera.Size> sizeIterator = list.iterator();
                while (sizeIterator.hasNext()) {
                    Camera.Size tempSize = sizeIterator.next();
                    if (tempSize.height > tempSize.width) {
                        if ((tempSize.width >= maxPreviewSize) && (isAspectRatioMatch(tempSize, previewScale))) {
                            res = index;
                            index += 1;
                        } else if (tempSize.width < maxPreviewSize) {
                            index = res;
                            break;
                        } else {
                            index += 1;
                        }
                    } else if ((tempSize.height >= maxPreviewSize) && (isAspectRatioMatch(tempSize, previewScale))) {
                        res = index;
                        index += 1;
                    } else if (tempSize.height < maxPreviewSize) {
                        index = res;
                        break;
                    } else {
                        index += 1;
                    }
                }
            }


            // index equals the list size only when a loop ran to the end without breaking; the
            // last entry is then returned.
            return list.get(index == list.size() ? index - 1 : index);
        }
    }


    /**
     * Width over height, so a portrait size such as 720x960 gives 0.75 and never matches 1.33.
     */
    private boolean isAspectRatioMatch(Camera.Size size, float ratio) {
        return Math.abs((float) size.width / (float) size.height - ratio) <= 0.1F;
    }

    /**
     * Stores the mode for later openings and applies it at once to an open camera. Failures are
     * printed only in debug builds, and the stored value is kept either way.
     */
    @Override
    public void setFlashMode(String flashMode) {

        this.flashMode = flashMode;

        if(camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if(parameters != null) {
                    parameters.setFlashMode(flashMode);
                    camera.setParameters(parameters);
                }
            } catch (Exception e) {
                if (LogUtils.isDebug()) {
                    LogUtils.printStackTrace(e);
                }
            }
        }
    }

    @Override
    public String getFlashMode() {
        return flashMode;
    }

    @Override
    public Camera getRawCamera() {
        return camera;
    }


    /**
     * Does nothing when no camera is open. It must be called on a thread with a Looper, because
     * the Handler created here delivers onPhotoCaptured back to that thread. watermark and spliced
     * go straight to BitmapLoader.saveBitmap. The callback runs only when a bitmap is decoded; a
     * failed decode or a null picture size means no callback at all.
     */
    public void takePhoto(final boolean restartPreview, final boolean shouldKeepOrientation, final PhotoCallback callback, final int watermark, final int spliced){

        if (camera == null) {
            return;
        }

        Camera.ShutterCallback shutterCallback = null;

        // For these two languages a non-null shutter callback is always passed, whatever the sound
        // setting; for other languages it is null when ImageUtils.isSoundDisabled returns true.
        if("ko".equals(ImageUtils.language) || "ja".equals(ImageUtils.language)) {
            shutterCallback = new Camera.ShutterCallback() {
                @Override
                public void onShutter() {

                }
            };
        } else {
            boolean sound = ImageUtils.isSoundDisabled(activity);
            if(!sound) {
                shutterCallback = new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {

                    }
                };
            }
        }

        final Handler handler = new Handler();
        camera.takePicture(shutterCallback, null, new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {

            if(data != null) {

                //保存原始相机拍照数据
                try {

                    // The raw JPEG goes to a fixed cache file that is overwritten on each shot; a
                    // write failure is logged, and the photo is still decoded from memory.
                    OutputStream outStream = BitmapLoader.openOutputStream(activity, activity.getCacheDir() + "/.alice_tmp_picture.jpg");

                    outStream.write(data);
                    outStream.flush();
                    outStream.close();

                } catch (FileNotFoundException e) {
                    String error = e.getMessage();
                    ErrorLogger.log(error);

                } catch (IOException e) {
                    String error = e.getMessage();
                    ErrorLogger.log(error);

                }

                // Taken from the display rotation at capture time, then replaced by mOrientation
                // below when shouldKeepOrientation is set.
                photoRotation = cameraHelper.getInverseOrientation(cameraId, CameraManager.getInstance().getDisplayRotation());

                // The camera stops its preview after takePicture, so the preview is restarted
                // after 100 ms when requested, and only if the camera was not closed in the
                // meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CameraController.this.camera != null && restartPreview) {
                            CameraController.this.camera.startPreview();
                        }
                    }
                }, 100);

                photoRotation = shouldKeepOrientation ? mOrientation : photoRotation;

                // Decoding and saving run off the calling thread; this thread reads the camera
                // field again, which may have been closed by then.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Bitmap bitmap = null;

                        if(data != null) {

                            Camera.Parameters parameters = null;

                            if (CameraController.this.camera != null) {
                                try {
                                    parameters = CameraController.this.camera.getParameters();
                                } catch (RuntimeException e) {

                                }
                            }

                            // Parameters are null when the camera was closed or getParameters
                            // threw; the JPEG is then decoded at full size.
                            if(parameters != null) {

                                Camera.Size size = parameters.getPictureSize();

                                if(size != null) {

                                    int maxSize;

                                    maxSize = com.zalvilor.android.cameralib.utils.ImageUtils.getMaxDimension(activity, cameraKey);

                                    // The sample size comes from the configured picture size and
                                    // the maximum dimension for cameraKey, so large captures are
                                    // decoded downsampled; a decode failure leaves bitmap null.
                                    int sampleSize = ImageUtils.calcSampleSize(size.width, size.height, maxSize);

                                    InputStream zoomInStream = null;

                                    try {

                                        BitmapFactory.Options opts = new BitmapFactory.Options();
                                        opts.inSampleSize = sampleSize;
                                        zoomInStream = new ByteArrayInputStream(data);
                                        bitmap = BitmapFactory.decodeStream(zoomInStream, null, opts);

                                        zoomInStream.close();

                                    } catch (Exception e) {
                                        if(zoomInStream != null) {
                                            try {
                                                zoomInStream.close();
                                            } catch (IOException exception) {

                                            }
                                        }
                                    }

                                }

                            } else {
                                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            }


                            if(bitmap != null) {
                                // The saved result is also kept in the static
                                // ImageUtils.lastPhoto, which the posted runnable reads.
                                ImageUtils.lastPhoto = BitmapLoader.saveBitmap(activity, bitmap, cameraKey, photoRotation, cameraId, watermark, spliced);


                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onPhotoCaptured(ImageUtils.lastPhoto);
                                    }
                                });
                            }

                        }

                    }
                }).start();

            }

        }
    });

}

    public boolean isFrontCamera() {
        return cameraId == frontCameraId;
    }

    /**
     * Same flow as the five-argument takePhoto, except that the preview is not restarted,
     * photoRotation always follows the display, and watermark and spliced are fixed at 1. callback
     * may be null here.
     */
    public void takePhoto(final PhotoCallback callback){
        if (camera == null){
            return;
        }

        Camera.ShutterCallback shutterCallback = null;

        if("ko".equals(ImageUtils.language) || "ja".equals(ImageUtils.language)) {
            shutterCallback = new Camera.ShutterCallback() {
                @Override
                public void onShutter() {

                }
            };
        } else {
            boolean sound = ImageUtils.isSoundDisabled(activity);
            if(!sound) {
                shutterCallback = new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {

                    }
                };
            }

        }

        final Handler handler = new Handler();


        camera.takePicture(shutterCallback, null, new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {

                if(data != null) {

                    //保存原始相机拍照数据
                    try {

                        OutputStream outStream = BitmapLoader.openOutputStream(activity, activity.getCacheDir() + "/.alice_tmp_picture.jpg");

                        outStream.write(data);
                        outStream.flush();
                        outStream.close();

                    } catch (FileNotFoundException e) {
                        String error = e.getMessage();
                        ErrorLogger.log(error);

                    } catch (Exception e) {
                        String error = e.getMessage();
                        ErrorLogger.log(error);
                    }

                    photoRotation = cameraHelper.getInverseOrientation(cameraId, CameraManager.getInstance().getDisplayRotation());

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            Bitmap bitmap = null;

                            if (data != null) {
                                Camera.Parameters parameters = null;

                                if (CameraController.this.camera != null) {
                                    try {
                                        parameters = CameraController.this.camera.getParameters();
                                    } catch (RuntimeException e) {
                                        // onError(-1) runs on the decode thread, not through
                                        // handler. parameters stays null, so the JPEG is still
                                        // decoded at full size and onPhotoCaptured may follow.
                                        if(callback != null) {
                                            callback.onError(-1);
                                        }
                                    }
                                }

                                if (parameters != null) {
                                    Camera.Size size = parameters.getPictureSize();

                                    if (size != null) {
                                        int maxSize;

                                        maxSize = com.zalvilor.android.cameralib.utils.ImageUtils.getMaxDimension(activity, cameraKey);

                                        int sampleSize = ImageUtils.calcSampleSize(size.width, size.height, maxSize);

                                        InputStream zoomInStream = null;

                                        try {

                                            BitmapFactory.Options opts = new BitmapFactory.Options();
                                            opts.inSampleSize = sampleSize;
                                            zoomInStream = new ByteArrayInputStream(data);
                                            bitmap = BitmapFactory.decodeStream(zoomInStream, null, opts);

                                            zoomInStream.close();

                                        } catch (Exception e) {
                                            if (zoomInStream != null) {
                                                try {
                                                    zoomInStream.close();
                                                } catch (IOException exception) {

                                                }
                                            }
                                        }

                                    }

                                } else {
                                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                }

                                if (bitmap != null) {
                                    ImageUtils.lastPhoto = BitmapLoader.saveBitmap(activity, bitmap, cameraKey, photoRotation, cameraId, 1, 1);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(callback != null) {
                                                callback.onPhotoCaptured(ImageUtils.lastPhoto);
                                            }
                                        }
                                    });
                                }

                            }

                        }
                    }).start();

                }
            }
        });

    }

    /**
     * Orders sizes by their shorter side, largest first. Sizes with equal shorter sides compare as
     * equal, so Collections.sort keeps their input order: 1280x720 and 960x720 tie at 720, and
     * both come before 640x480.
     */
    public class PreviewSizeComparator implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {

            return compareSizes(lhs, rhs);
        }

        public int compareSizes(Camera.Size s1, Camera.Size s2) {

            int s11 = 0;
            int s22 = 0;

            if (s1.width > s1.height) {
                s11 = s1.height;
            } else {
                s11 = s1.width;
            }


            if (s2.width > s2.height) {
                s22 = s2.height;
            } else {
                s22 = s2.width;
            }

            if (s11 == s22) {

                return 0;
            } else {
                return s11 > s22 ? -1 : 1;
            }

        }


    }

}
