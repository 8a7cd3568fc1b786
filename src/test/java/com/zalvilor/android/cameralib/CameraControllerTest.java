/*
 * Drives CameraController against Robolectric's camera with two registered infos, back at id 0 and
 * front at id 1. The controller is opened on "1", previewed, made to take a photo, given a frame
 * callback, switched and released. The JpegCamera shadow makes takePicture deliver real JPEG
 * bytes, and the test polls the main looper until the PhotoCallback reports a saved path. It then
 * checks that file's JPEG header and decoded width and the temporary picture in the cache
 * directory.
 */
package com.zalvilor.android.cameralib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;

import com.zalvilor.android.cameralib.callback.PhotoCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.cyberagent.android.gpuimage.cl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraControllerTest.JpegCamera.class)
public class CameraControllerTest {

    /** Robolectric's camera, handing out a real 40x30 JPEG when a picture is taken. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Calls the jpeg callback synchronously with a freshly compressed blank 40x30 bitmap;
         * shutter and raw are ignored, so only the controller's JPEG path is exercised.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    public void opensTheFrontCameraPreviewsAndSavesAPhotoAsJpeg() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The second argument "1" selects camera id 1, the front camera registered above, as the
        // next two assertions confirm.
        CameraController controller = new CameraController(activity, "1");
        assertEquals(1, controller.getCameraId());
        assertTrue(controller.isFrontCamera());
        controller.restartPreview(false);
        assertTrue(shadowOf(controller.getCamera()).isPreviewing());

        final AtomicReference<String> saved = new AtomicReference<>();
        controller.takePhoto(new PhotoCallback() {
            @Override
            public void onPhotoCaptured(String path) {
                saved.set(path);
            }

            @Override
            public void onError(int code) {
            }
        });
        // Saving is asynchronous: each pass sleeps and idles the main looper so callbacks posted
        // there run, giving up after 10 seconds.
        long end = SystemClock.uptimeMillis() + 10000;
        while (saved.get() == null && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(saved.get());
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.get(), opts);
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(saved.get())) {
            in.read(head);
        }
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the saved file holds JPEG data.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        assertTrue(opts.outWidth > 0);
        assertTrue(new File(activity.getCacheDir(), ".alice_tmp_picture.jpg").length() > 0);

        final AtomicReference<Bitmap> frame = new AtomicReference<>();
        // Setting this effect and idling the main looper once must deliver at least one Bitmap to
        // its callback.
        controller.setEffect(new cl() {
            @Override
            public void a(Bitmap bitmap) {
                frame.set(bitmap);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(frame.get());

        // Switching away from the front camera must reopen id 0, the back camera, as the shadow
        // records.
        controller.switchCamera();
        assertFalse(controller.isFrontCamera());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        controller.releaseCamera();
        assertNull(controller.getCamera());
    }
}
