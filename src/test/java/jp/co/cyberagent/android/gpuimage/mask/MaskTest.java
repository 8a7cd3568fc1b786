package jp.co.cyberagent.android.gpuimage.mask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.mask.controller.CameraFaceFrameConsumer;
import jp.co.cyberagent.android.gpuimage.mask.controller.MaskAssetManager;
import jp.co.cyberagent.android.gpuimage.mask.controller.MaskType;
import jp.co.cyberagent.android.gpuimage.mask.controller.f;
import jp.co.cyberagent.android.gpuimage.mask.controller.j;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MaskTest.RecordingGles.class)
public class MaskTest {

    /** Robolectric's GLES20 with attribute slots other than 0, remembering the last glDrawArrays. */
    @Implements(GLES20.class)
    public static class RecordingGles extends ShadowGLES20 {
        static int[] lastDraw;

        @Implementation
        protected static int glGetAttribLocation(int program, String name) {
            return name.length();
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            lastDraw = new int[]{mode, first, count};
        }
    }

    @Test
    public void assetManagerCopiesMasksAndFramesOnce() {
        Context context = RuntimeEnvironment.getApplication();
        String dir = new File(context.getFilesDir(), "animoji").getPath();
        assertFalse(MaskAssetManager.hasMaskDirectory(dir, 100015));
        MaskAssetManager.copyAllAssets(context, dir);
        assertTrue(MaskAssetManager.hasMaskFile(dir, 100019));
        assertTrue(new File(dir, "mask_new/100015/mask").exists());
        assertTrue(MaskAssetManager.readFileText(new File(dir, "mask_new/100015/data.json")).contains("\"Flat\""));
        assertTrue(MaskAssetManager.hasFrameFiles(dir, 200010));
        assertFalse(MaskAssetManager.hasFrameFile(dir, 200011));
        MaskAssetManager.copyMaskFilesOnly(context, dir + "/dat");
        assertEquals("placeholder mask data 3", MaskAssetManager.readFileText(new File(dir, "dat/3.dat")));
    }

    @Test
    public void faceConsumerPlacesAFlatMaskAndTheProgramDrawsFromTheFirstVertex() {
        CameraFaceFrameConsumer consumer = CameraFaceFrameConsumer.getInstance();
        Camera.Size size = Camera.open(0).new Size(640, 480);
        consumer.setPreviewSize(size, 1);
        consumer.detectFaces(new byte[640 * 480 * 3 / 2]);
        assertNull(consumer.faceFeatures);

        j corner = j.a("0.1,0.2,0.3,1", 4, 1);
        f entry = new f("mask", MaskType.Flat, false, corner, corner, corner, corner, 1);
        g bundle = new g(entry, new ArrayList<Bitmap>());
        float[] features = new float[CameraFaceFrameConsumer.FEATURE_VECTOR_LENGTH];
        features[0] = 320;
        features[1] = 120;
        features[136] = 7;
        float[] coords = consumer.computeMaskCoords(bundle, features);
        assertEquals(7f, CameraFaceFrameConsumer.mvpMatrix[0], 0f);
        assertEquals(0.5f, coords[0], 1e-4);
        assertEquals(0f, coords[1], 1e-4);
        assertEquals(0.1f, coords[136], 0f);

        TextureRenderProgram program = new TextureRenderProgram();
        program.draw(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                new float[12], new float[12], 1, 6);
        assertArrayEquals(new int[]{GLES20.GL_TRIANGLES, 0, 6}, RecordingGles.lastDraw);
        program.release();
    }
}
