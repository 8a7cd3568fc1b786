/*
 * Drives CameraActivity through Robolectric's camera, media-store and looper shadows and checks
 * the effects of its controls. It counts JPEGs in the photo folder and reads private fields by
 * reflection. setUp registers a back camera at id 0 and a front one at id 1, clears two
 * process-wide holders and routes media-store queries to PhotoStore, which lists that same folder.
 * start grants permissions before building the activity. click, tap, swipe and notifyMediaStore
 * advance the main looper's clock after acting, so delayed work runs before the next assertion.
 */
package com.zalvilor.android.hicamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.zalvilor.android.base.UrlProvider;
import com.zalvilor.android.cameralib.CameraController;
import com.zalvilor.android.cameralib.FilterPipeline;
import com.zalvilor.android.cameralib.FilterRecyclerView;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.gallery.GalleryActivity;
import com.zalvilor.android.hicamera.gallery.album.AlbumPicActivity;
import com.zalvilor.android.hicamera.setting.SettingActivity;
import com.zalvilor.android.hicamera.view.snap.SnapBitmapView;
import com.zalvilor.android.hicamera.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPopupWindow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /** The device's media store as far as the camera reads it: the JPEGs of the photo folder. */
    public static class PhotoStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns are whatever the caller asks for, but each row always has four values (path,
            // name, modification time, size), so a projection of any other length makes addRow
            // throw; selection, arguments and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Rows follow photos, sorted by file name descending, so the first row is the name
            // that sorts last.
            for (File f : photos(getContext())) {
                cursor.addRow(new Object[]{f.getPath(), f.getName(), f.lastModified(), f.length()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // getType, insert, delete and update do nothing: insert returns null and delete and
            // update report zero rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private CameraActivity activity;

    @Before
    public void setUp() {
        // Two cameras give the switch button something to toggle;
        // withOneCameraTheSwitchButtonIsDisabled clears these and registers only the back one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Cleared so RecentPhotoManager holds nothing from an earlier test's application.
        ReflectionHelpers.setStaticField(RecentPhotoManager.class, "instance", null);
        // Process-wide holders kept from earlier tests' applications.
        ReflectionHelpers.setStaticField(com.zalvilor.android.cameralib.utils.PrefsUtils.class, "prefs", null);
        // Every media-store query from the activity reaches PhotoStore, so recent photos come from
        // the real photo folder.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new PhotoStore());
    }

    /** Newest first, as the media store sorts them. */
    static List<File> photos(android.content.Context context) {
        List<File> list = new ArrayList<>();
        // listFiles returns null when the folder does not exist yet, which gives an empty list.
        File[] files = new File(ImageUtils.getPhotoDir(context)).listFiles();
        if (files != null) {
            for (File f : files) {
                // The suffix match is case-sensitive: only names ending in lowercase .jpg count.
                if (f.getName().endsWith(".jpg")) {
                    list.add(f);
                }
            }
        }
        // Descending by name, so get(0) is the file whose name sorts last.
        list.sort((a, b) -> b.getName().compareTo(a.getName()));
        return list;
    }

    private int photoCount() {
        return photos(activity).size();
    }

    private void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so it opens the camera without asking;
        // opensAskingThePermissionThenStartsThePreview builds without this to see the request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // One second of main-looper time lets posted start-up work run before the test acts.
        idle(1000);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T> T field(String name) {
        // Reads a private field of the current activity; the type comes from the assignment
        // target, so a wrong type fails with ClassCastException where the value is used.
        return ReflectionHelpers.getField(activity, name);
    }

    private Camera camera() {
        // Null until the controller has opened a camera, as before permissions are granted.
        return ((CameraController) field("cameraController")).camera;
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so this also fails for a view
        // with no handler.
        assertTrue(activity.findViewById(id).performClick());
        idle(1000);
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal and meta state is 0; every event goes to the preview
        // surface.
        activity.findViewById(R.id.surfaceView).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle(1000);
    }

    private void swipe(float fromX, float toX) {
        touch(MotionEvent.ACTION_DOWN, fromX, 100);
        // No move events are sent; only the down point and the up point differ, at a fixed y of
        // 100.
        touch(MotionEvent.ACTION_UP, toX, 100);
        idle(1000);
    }

    private void notifyMediaStore() {
        // Notifies observers of the external images URI, so the activity can query PhotoStore
        // again for the newest photo.
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        idle(1000);
    }

    @Test
    public void opensAskingThePermissionThenStartsThePreview() {
        // Built without grants, so setup ends with a permission request and no open camera.
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        assertNull(camera());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Request code 1 with both results granted; the preview must start at once, while the mask
        // view is still visible.
        activity.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.surfaceView_mask).getVisibility());
        // 600 ms later the mask must be gone.
        idle(600);
        assertEquals(View.GONE, activity.findViewById(R.id.surfaceView_mask).getVisibility());
    }

    @Test
    public void takesPhotosByButtonVolumeKeyAndTouchWithTimerAndFlash() {
        start();
        // Each completed shot adds one JPEG to the photo folder, so the count measures every
        // trigger below.
        int count = photoCount();
        click(R.id.iv_take_picture);
        assertEquals(++count, photoCount());
        // Once the store is notified, the recent-photo list must start with the file that photos
        // lists first.
        notifyMediaStore();
        assertEquals(photos(activity).get(0).getPath(),
                RecentPhotoManager.getInstance(activity).getPhotos().get(0).path);

        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        idle(1000);
        assertEquals(++count, photoCount());

        // The touch button toggles touch-to-shoot: on for one tap, then off again.
        click(R.id.iv_touch);
        tap(50, 50);
        assertEquals(++count, photoCount());
        click(R.id.iv_touch);

        // 3 s timer: the countdown ring runs first (Robolectric plays animators at once).
        click(R.id.iv_continuous_interval);
        // Clicked without idling, so the count can be checked before the 3 s countdown ends; after
        // 3.5 s the photo must exist.
        activity.findViewById(R.id.iv_take_picture).performClick();
        assertEquals(count, photoCount());
        idle(3500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.circle_progressbar).getVisibility());
        assertEquals(++count, photoCount());
        // Two more presses move the interval through 5 s back to 0, turning the timer off.
        click(R.id.iv_continuous_interval);
        click(R.id.iv_continuous_interval);

        click(R.id.iv_flash);
        // With flash on, the torch is lit before the shot: no photo after 1.5 s, one after 2.5 s
        // in total, with the flash then off.
        activity.findViewById(R.id.iv_take_picture).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        idle(1500);
        assertEquals(count, photoCount());
        idle(1000);
        assertEquals(++count, photoCount());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
    }

    @Test
    public void collageTakesRowsTimesColsShotsAndSavesOneComposedPicture() throws Exception {
        start();
        click(R.id.iv_take_picture);
        // Decoded to learn the size of a single shot, which the collage is compared against.
        Bitmap single = BitmapFactory.decodeFile(photos(activity).get(0).getPath());
        click(R.id.ll_mosaic);
        RecyclerView templates = activity.findViewById(R.id.rcy_template);
        // The template list is laid out by hand so that the holder at position 3 exists to be
        // clicked.
        templates.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        templates.layout(0, 0, 720, 400);
        // Template 3 is expected to be 2 by 2: four shots, then one picture twice as wide and
        // twice as high as a single shot.
        templates.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle(1000);
        int count = photoCount();
        for (int i = 0; i < 4; i++) {
            // Checked before each shot, so no file may appear while cells are still being filled.
            assertEquals(count, photoCount());
            click(R.id.iv_take_picture);
        }
        // The collage is composed off the main thread; message 2 then resets the cell count.
        for (int i = 0; i < 100 && (int) field("shotIndex") != 0; i++) {
            Thread.sleep(50);
            idle(100);
        }
        assertEquals(count + 1, photoCount());
        Bitmap saved = BitmapFactory.decodeFile(photos(activity).get(0).getPath());
        assertEquals(2 * single.getWidth(), saved.getWidth());
        assertEquals(2 * single.getHeight(), saved.getHeight());
    }

    @Test
    public void eachBeautyLevelReachesThePipeline() {
        start();
        FilterPipeline pipeline = field("filterPipeline");
        // The pipeline starts at extra level 2.
        assertEquals(2, (int) ReflectionHelpers.getField(pipeline, "extraLevel"));
        click(R.id.iv_camera_beauty);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_beauty).getVisibility());
        int[] ids = {R.id.fl_beauty_one, R.id.fl_beauty_two, R.id.fl_beauty_three, R.id.fl_beauty_four,
                R.id.fl_beauty_five};
        // Buttons one to five give levels 0, 1, 2, 3 and 5 in that order; the fifth skips 4.
        int[] levels = {0, 1, 2, 3, 5};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            assertEquals(levels[i], (int) ReflectionHelpers.getField(pipeline, "extraLevel"));
        }
    }

    @Test
    public void filterPanelSwipesKeepsIntensityPerFilterFavouritesAndOriginal() {
        start();
        click(R.id.ll_filter);
        // The first click creates the panel and shows it in a popup window; its views are reached
        // through the panel's rootView field.
        FilterPanel panel = field("filterPanel");
        assertNotNull(panel);
        View root = ReflectionHelpers.getField(panel, "rootView");
        assertTrue(((android.widget.PopupWindow) ReflectionHelpers.getField(panel, "popupWindow")).isShowing());
        FilterPipeline pipeline = field("filterPipeline");
        SeekBar intensity = root.findViewById(R.id.seekbar_filter_intensity);

        // A right-to-left swipe, x 300 to 100, moves off the no-filter model to the next filter,
        // whose intensity starts at 70.
        swipe(300, 100);
        String first = pipeline.getCurrentFilter().model;
        assertNotEquals("filter_style_no.model", first);
        assertEquals(70, intensity.getProgress());
        intensity.setProgress(40);
        // setProgress does not call onStopTrackingTouch, so it is invoked directly to make the
        // panel store 40 for the first filter.
        ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(panel, "seekBarListener").onStopTrackingTouch(intensity);

        swipe(300, 100);
        String second = pipeline.getCurrentFilter().model;
        assertNotEquals(first, second);
        assertEquals(70, intensity.getProgress());
        // Swiping back, 100 to 300, returns to the first filter and brings back its stored 40,
        // while the second filter showed the default 70.
        swipe(100, 300);
        assertEquals(first, pipeline.getCurrentFilter().model);
        assertEquals(40, intensity.getProgress());

        FilterRecyclerView list = root.findViewById(R.id.rcy_filter_selector);
        int items = list.getItemCount();
        // Laid out by hand so that child 1 exists; a long press on it must add one item to the
        // list.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 200);
        list.getChildAt(1).performLongClick();
        assertEquals(items + 1, list.getItemCount());

        // The original button must hide the intensity bar and show the camera_original string as
        // the filter name.
        root.findViewById(R.id.original).performClick();
        assertEquals(View.INVISIBLE, intensity.getVisibility());
        assertEquals(activity.getString(R.string.camera_original),
                ((android.widget.TextView) activity.findViewById(R.id.tv_filterName)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stickerIsPlacedOnThePreviewAndMergedIntoThePhoto() throws Exception {
        start();
        click(R.id.ll_sticker);
        GridView grid = (GridView) ((android.view.ViewGroup) activity.findViewById(R.id.lyt_sticker)).getChildAt(0);
        assertTrue(grid.getAdapter().getCount() > 0);
        // Picks the first sticker with no item view; after a second the snap view must hold a
        // result bitmap.
        grid.performItemClick(null, 0, 0);
        idle(1000);
        SnapBitmapView snap = activity.findViewById(R.id.rl_snapBitmap);
        assertNotNull(snap.getResultBitmap());

        click(R.id.iv_take_picture);
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(photos(activity).get(0)));
        boolean drawn = false;
        // Checks every second pixel in each direction until one has a non-zero colour; the
        // 0xFFFFFF mask ignores alpha, so only pure black counts as empty.
        for (int x = 0; x < saved.getWidth() && !drawn; x += 2) {
            for (int y = 0; y < saved.getHeight() && !drawn; y += 2) {
                drawn = (saved.getPixel(x, y) & 0xFFFFFF) != 0;
            }
        }
        assertTrue(drawn);
    }

    @Test
    public void adjustBarFlashIntervalExposureTouchAndSettings() {
        start();
        click(R.id.iv_adjust_menu);
        View bar = activity.findViewById(R.id.layout_menu);
        assertEquals(View.VISIBLE, bar.getVisibility());
        com.zalvilor.android.hicamera.view.CameraAdjustBar adjust = field("adjustBar");

        click(R.id.iv_flash);
        assertTrue(adjust.isFlashOn());
        click(R.id.iv_continuous_interval);
        // Presses of the interval button step through 0, 3000, 5000 and back to 0 ms, and the
        // countdown ring shows only while the interval is non-zero.
        assertEquals(3000, adjust.getContinuousInterval());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.circle_progressbar).getVisibility());
        click(R.id.iv_continuous_interval);
        assertEquals(5000, adjust.getContinuousInterval());
        click(R.id.iv_continuous_interval);
        assertEquals(0, adjust.getContinuousInterval());
        assertEquals(View.GONE, activity.findViewById(R.id.circle_progressbar).getVisibility());

        click(R.id.iv_range);
        SeekBar exposure = activity.findViewById(R.id.exposure_seekBar);
        assertEquals(View.VISIBLE, exposure.getVisibility());
        // Set to 80 first so that 30 is a change the seek bar reports; the pipeline's
        // brightnessLevel must then be -0.08, within 1e-4.
        exposure.setProgress(80);
        exposure.setProgress(30);
        FilterPipeline pipeline = field("filterPipeline");
        assertEquals(-0.08f, (float) ReflectionHelpers.getField(pipeline, "brightnessLevel"), 1e-4);

        click(R.id.iv_touch);
        assertTrue((Boolean) field("touchEnabled"));
        click(R.id.iv_setting);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void switchesCameraZoomsByPinchAndFocusesOnTap() {
        start();
        CameraController controller = field("cameraController");
        int id = controller.getCameraId();
        click(R.id.img_switch_camera);
        // Switching must change the camera id and leave the other camera previewing.
        assertNotEquals(id, controller.getCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());

        Camera.Parameters device = camera().getParameters();
        // Zoom support and a maximum of 10 are set on the device parameters, starting from zoom 0,
        // so a pinch has room to zoom.
        device.set("zoom-supported", "true");
        device.set("max-zoom", "10");
        device.setZoom(0);
        camera().setParameters(device);
        View surface = activity.findViewById(R.id.surfaceView);
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] near = new MotionEvent.PointerCoords[2];
        MotionEvent.PointerCoords[] far = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            near[i] = new MotionEvent.PointerCoords();
            // Two fingers 20 px apart on y 100 at the start of the pinch, then 200 px apart for
            // the move.
            near[i].x = 100 + i * 20;
            near[i].y = 100;
            far[i] = new MotionEvent.PointerCoords();
            far[i].x = 100 + i * 200;
            far[i].y = 100;
        }
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The action carries pointer index 1 in its index bits: the second finger lands while the
        // first stays down.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, near, 0, 0, 1, 1, 0, 0, 0, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, props, far, 0, 0, 1, 1, 0, 0, 0, 0));
        // Spreading the fingers from 20 to 200 px must raise the zoom by exactly one step.
        assertEquals(1, camera().getParameters().getZoom());
        // The last finger lifting far from the first one's down point ends the pinch, not a swipe.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_UP, 2, props, far, 0, 0, 1, 1, 0, 0, 0, 0));
        touch(MotionEvent.ACTION_UP, 10, 100);
        idle(1000);
        assertEquals("filter_style_no.model", ((FilterPipeline) field("filterPipeline")).getCurrentFilter().model);

        tap(60, 60);
        View focus = field("focusView");
        // A plain tap must set auto focus mode and show the focus view.
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera().getParameters().getFocusMode());
        assertEquals(View.VISIBLE, focus.getVisibility());
    }

    @Test
    public void withOneCameraTheSwitchButtonIsDisabled() {
        // Replaces setUp's two cameras with the back one alone before the activity is built.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        start();
        assertFalse(activity.findViewById(R.id.img_switch_camera).isEnabled());
    }

    @Test
    public void galleryButtonOpensTheGalleryOrTheAlbumAtTheNewestPhoto() {
        start();
        // Emptying the folder and notifying the store leaves no recent photo, so the gallery
        // button must open GalleryActivity.
        for (File f : photos(activity)) {
            f.delete();
        }
        notifyMediaStore();
        click(R.id.ll_gallery);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());

        click(R.id.iv_take_picture);
        notifyMediaStore();
        // With one photo, the button must open AlbumPicActivity at it: CurrentPage holds its path,
        // files holds one entry, premode is 1 and the key " whichcamera", leading space included,
        // holds 101.
        click(R.id.ll_gallery);
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlbumPicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photos(activity).get(0).getPath(),
                ((com.zalvilor.android.gallery.PhotoInfo) next.getSerializableExtra("CurrentPage")).path);
        assertEquals(1, ((List<?>) next.getSerializableExtra("files")).size());
        assertEquals(1, next.getIntExtra("premode", 0));
        assertEquals(101, next.getIntExtra(" whichcamera", 0));
    }

    @Test
    public void backClosesPanelsThenExitsOnDoublePressAndHomeOpensTheWebHome() {
        start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        click(R.id.iv_camera_beauty);
        // The first back press closes the open beauty panel instead of counting toward exit.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        idle(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_beauty).getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // After 1.6 s the earlier press no longer pairs with the next one, so that press starts a
        // new pair and only the one after it finishes the activity.
        idle(1600);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());

        // A new activity is built because the first one is finishing.
        start();
        click(R.id.iv_home);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // The home button must open WebActivity with the home URL, and the camera menu button must
        // finish the activity.
        assertEquals(UrlProvider.getHomeUrl(activity), next.getStringExtra("url"));
        click(R.id.iv_camera_menu);
        assertTrue(activity.isFinishing());
    }
}
