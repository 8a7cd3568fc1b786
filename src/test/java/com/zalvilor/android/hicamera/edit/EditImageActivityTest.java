/*
 * Tests the photo editor under Robolectric with native graphics, so bitmaps hold real pixels that
 * can be sampled. The static helpers are shared with EditModesTest. They write a two-colour JPEG,
 * start the editor and idle the main looper, open a tool by tapping it and return its fragment,
 * and click ids inside that tool. The tests cover the three ways the editor gets its photo, the
 * four-step undo history, saving to DCIM and asking before leaving a changed photo.
 */
package com.zalvilor.android.hicamera.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.app.Dialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.ui.base.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode gives bitmaps real pixel data; every getPixel and size check depends on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageActivityTest {

    private Application app;
    private File photo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        photo = writePhoto(app);
    }

    /** Grants the storage permission the editor asks for and writes the photo it opens. */
    static File writePhoto(Application app) throws Exception {
        // The editor checks for this permission, so it is granted before the activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // Quality 100 keeps the colours close to pure red and blue, so the colour thresholds still
        // hold after JPEG decoding.
        photoBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return photo;
    }

    /** 400x300, left half red, right half blue. */
    static Bitmap photoBitmap() {
        // Blue is drawn first and red painted over x 0 to 200, so every check knows which half it
        // samples.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 200, 300, paint);
        return bitmap;
    }

    /**
     * setup runs create, start and resume. Idling afterwards lets the posted photo loading finish
     * before the test reads the bitmap.
     */
    static EditImageActivity start(Intent intent) {
        ActivityController<EditImageActivity> controller = Robolectric.buildActivity(EditImageActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    EditImageActivity startWithPhoto() {
        return startWithPhoto(photo);
    }

    static EditImageActivity startWithPhoto(File photo) {
        return start(new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class).putExtra("photoPath", photo.getPath()));
    }

    /**
     * Reads the bitmap currently in the preview; it assumes the preview holds a BitmapDrawable.
     */
    static Bitmap shown(EditImageActivity activity) {
        ImageView preview = (ImageView) activity.getEditFragment().rootView.findViewById(R.id.iv_preview);
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    @Test
    public void opensFromPathUriAndCameraHandOff() {
        EditImageActivity activity = startWithPhoto();
        assertEquals(400, activity.getBitmap().getWidth());
        assertSame(activity.getBitmap(), shown(activity));
        // Pixel (5, 5) lies in the red left half.
        assertTrue(Color.red(shown(activity).getPixel(5, 5)) > 200);

        // With source uri and a uri extra the editor decodes the file from the uri; the 300 height
        // matches the photo.
        activity = start(new Intent(app, EditImageActivity.class).putExtra("source", "uri")
                .putExtra("uri", Uri.fromFile(photo).toString()));
        assertEquals(300, shown(activity).getHeight());

        Bitmap handOff = photoBitmap();
        // A bitmap left in pendingEditBitmap is used as it is when no uri is given. Taking it over
        // does not count as a change.
        ImageUtils.pendingEditBitmap = handOff;
        activity = start(new Intent(app, EditImageActivity.class).putExtra("source", "uri"));
        assertSame(handOff, shown(activity));
        assertFalse(activity.isChanged());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(EditImageActivity activity, int id) {
        return activity.getEditFragment().rootView.findViewById(id);
    }

    /** Taps a tool of the editor and returns the mode it opened. */
    static BaseFragment open(EditImageActivity activity, int tool) {
        find(activity, tool).performClick();
        idle();
        List<?> fragments = activity.getSupportFragmentManager().getFragments();
        return (BaseFragment) fragments.get(fragments.size() - 1);
    }

    /**
     * Idles after each click, so the work one click posts is done before the next one.
     */
    static void click(BaseFragment mode, int... ids) {
        for (int id : ids) {
            mode.rootView.findViewById(id).performClick();
            idle();
        }
    }

    /**
     * Open the rotate tool, rotate right and confirm: one step in the history.
     */
    static void rotateRight(EditImageActivity activity) {
        click(open(activity, R.id.ll_rotate), R.id.iv_rotate_right, R.id.iv_certen);
    }

    @Test
    public void undoAndRedoKeepFourSteps() {
        EditImageActivity activity = startWithPhoto();
        View undo = find(activity, R.id.iv_laststep);
        View redo = find(activity, R.id.iv_nextstep);
        // A freshly opened photo can be neither undone nor saved.
        assertFalse(undo.isEnabled());
        assertFalse(find(activity, R.id.iv_save_share).isEnabled());
        List<Bitmap> steps = new ArrayList<>();
        // Rotating the 400 by 300 photo right gives it a width of 300; each rotation adds one
        // step.
        for (int i = 0; i < 5; i++) {
            rotateRight(activity);
            steps.add(activity.getBitmap());
        }
        assertTrue(activity.isChanged());
        assertEquals(300, steps.get(0).getWidth());
        assertTrue(undo.isEnabled() && !redo.isEnabled());
        // Four kept: three steps back reach the oldest, the original is gone.
        for (int i = 3; i >= 1; i--) {
            undo.performClick();
            assertSame(steps.get(i), activity.getBitmap());
            assertSame(steps.get(i), shown(activity));
        }
        assertFalse(undo.isEnabled());
        // Redo moves one step forward, to step 2.
        redo.performClick();
        assertSame(steps.get(2), activity.getBitmap());
        // A new edit drops the steps ahead.
        rotateRight(activity);
        assertFalse(redo.isEnabled());
        undo.performClick();
        assertSame(steps.get(2), activity.getBitmap());
    }

    @Test
    public void saveWritesTheJpegAndOpensTheSharePopup() {
        EditImageActivity activity = startWithPhoto();
        rotateRight(activity);
        find(activity, R.id.iv_save_share).performClick();
        idle();
        // The saved JPEG goes into public DCIM; the test expects it to be the only file there.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        // The saved path is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        Bitmap written = android.graphics.BitmapFactory.decodeFile(saved[0].getPath());
        // The rotated photo is written as 300 wide and 400 high.
        assertEquals(300, written.getWidth());
        assertEquals(400, written.getHeight());
        assertEquals(app.getString(R.string.camera_picture_saved), ShadowToast.getTextOfLatestToast());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Saving clears the changed flag, so leaving afterwards would not ask first.
        assertFalse(activity.isChanged());
    }

    @Test
    public void leavingAChangedPhotoAsksFirst() {
        EditImageActivity activity = startWithPhoto();
        // A volume key is not back: the editor stays open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        idle();
        assertFalse(activity.isFinishing());
        // With nothing changed, back finishes at once and shows no dialog.
        find(activity, R.id.iv_back).performClick();
        idle();
        assertTrue(activity.isFinishing());

        activity = startWithPhoto();
        rotateRight(activity);
        // After a change, back shows the dialog. Cancel keeps the editor open, and a later back
        // with confirm finishes it.
        find(activity, R.id.tv_back).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.tv_cancle).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        find(activity, R.id.iv_back).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cofirm).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
