/*
 * Drives MaskCameraActivity and WebCameraActivity under Robolectric against a local ContentServer
 * that serves material lists and files out of a temporary folder. Every activity is opened through
 * open, which records its controller in a static list so closeAll can destroy it and drain the io
 * looper once the test ends. MaterialTabsTest reuses these static helpers with its own server.
 * Assertions read the camera's private renderer by reflection to check the mask, beauty values and
 * filter it was given. Masks are faked as empty files under mask_new, so launching with a material
 * needs no download.
 */
package com.zalvilor.android.hicamera.camera.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.audio.AudioPlayerService;
import com.zalvilor.android.hicamera.camera.mask.data.model.MateriaMusic;
import com.zalvilor.android.hicamera.camera.mask.data.BeautySPData;
import com.zalvilor.android.hicamera.camera.mask.data.MaterialDataCenter;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.view.NoPreloadViewPager;
import com.zalvilor.android.sense.display.BeautyFilter;
import com.zalvilor.stub.content.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MaskCameraActivityTest {
    /**
     * A fresh root per test, so files a server serves or a test writes never leak into the next
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // A new server on every run. startServer also clears cached lists, so each test loads them
        // from this server.
        server = startServer(folder);
    }

    /** Serves the lists and materials from the folder and grants the camera's permissions. */
    public static ContentServer startServer(TemporaryFolder folder) throws Exception {
        // Serves whatever lies under the folder root. Tests that need a file put it there before
        // asking for it.
        ContentServer server = new ContentServer(folder.getRoot());
        server.start();
        // lists cached by an earlier test name that test's server
        MaterialDataCenter.getInstance().destroy();
        // Granted before any activity is built, so setup starts the camera straight away instead
        // of stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        return server;
    }

    @After
    public void tearDown() throws Exception {
        closeAll();
        // closeAll runs first, so nothing still open can reach the server after it stops.
        server.stop();
    }

    /**
     * Static and shared with MaterialTabsTest: every controller opened by either class stays here
     * until closeAll destroys it and clears the list.
     */
    private static final List<ActivityController<? extends MaskCameraActivity>> opened = new ArrayList<>();

    public static MaskCameraActivity open(Class<? extends MaskCameraActivity> type, Intent intent) {
        // setup() runs create, start and resume. Subclass types such as WebCameraActivity are
        // launched the same way.
        ActivityController<? extends MaskCameraActivity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        // Runs what those lifecycle calls posted to the main thread, so views are settled when the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Destroys the cameras a test opened (they listen on the app-wide bus), then waits (at most
     * 60 s) for the "io" looper to run what was posted to it, running the main looper meanwhile:
     * tab icons block it until Glide answers there. Later tests share both.
     */
    public static void closeAll() throws Exception {
        for (ActivityController<? extends MaskCameraActivity> controller : opened) {
            // Walks each camera through the rest of its lifecycle so it stops listening before the
            // next test opens another one.
            controller.pause().stop().destroy();
        }
        opened.clear();
        CountDownLatch done = new CountDownLatch(1);
        // A looper runs its messages in post order, so the count drops only after everything
        // queued on io before it has run.
        LooperCenter.getInstance().post(LooperCenter.IO, done::countDown);
        // Stops when the latch reaches zero or after 60 s, whichever comes first. Idling the main
        // looper on each pass lets io work that waits on the main thread finish.
        for (long end = System.currentTimeMillis() + 60000; done.getCount() > 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static BeautyFilter renderer(MaskCameraActivity activity) throws Exception {
        // getDeclaredField on MaskCameraActivity still finds the field when the instance is a
        // subclass such as WebCameraActivity, because the field is declared there.
        Field field = MaskCameraActivity.class.getDeclaredField("renderer");
        field.setAccessible(true);
        return (BeautyFilter) field.get(activity);
    }

    /** A downloaded mask (a file under mask_new) of category 0. */
    public static Material downloadedMask(int id) throws Exception {
        // mkdirs returns false when the folder already exists. The result is ignored, so a second
        // mask in the same run reuses it.
        File dir = new File(HiApplication.filesDirPath, "mask_new");
        dir.mkdirs();
        // An empty file is enough. The expected mask paths show the renderer is handed the file's
        // path, not its contents.
        new File(dir, String.valueOf(id)).createNewFile();
        return new Material(0, -2, id, 0);
    }

    @Test
    public void opensWithAMaterialAFrameNothingOrADeepLink() throws Exception {
        // With intent type 2 and no material, the top bars show, the mask panel stays closed and
        // the renderer has no mask.
        MaskCameraActivity plain = open(MaskCameraActivity.class, new Intent().putExtra("intent_type", 2));
        assertTrue(plain.findViewById(R.id.action_bar).isShown());
        assertTrue(plain.findViewById(R.id.lyt_menu_top).isShown());
        assertFalse(plain.findViewById(R.id.lyt_mask_panel).isShown());
        assertFalse(renderer(plain).isMaskEnabled());

        Material mask = downloadedMask(100202);
        MaskCameraActivity withMask = open(MaskCameraActivity.class,
                new Intent().putExtra("intent_type", 0).putExtra("material", mask));
        assertTrue(withMask.findViewById(R.id.lyt_mask_panel).isShown());
        assertTrue(renderer(withMask).isMaskEnabled());
        // With no stored row for this mask, the path is just mask_new plus the id. Compare the
        // zipLevel-2 case below, which appends the row's file name.
        assertEquals(HiApplication.filesDirPath + "/mask_new/100202", renderer(withMask).getMaskPath());

        File png = folder.newFile("frame.png");
        // A 90 × 200 source. In 3:4 the frame view keeps a bottom strip 90 × 4/3 = 120 pixels
        // high.
        Bitmap.createBitmap(90, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(png));
        Material frame = new Material(1, -2, 200101, 0);
        // Copies the PNG to where a downloaded frame lives, so the activity can show it without a
        // download.
        assertTrue(MaskFiles.installMaterial(png.getPath(), frame));
        MaskCameraActivity withFrame = open(MaskCameraActivity.class,
                new Intent().putExtra("intent_type", 1).putExtra("frame_material", frame));
        ImageView frameView = (ImageView) withFrame.findViewById(R.id.iv_frame);
        assertEquals(View.VISIBLE, frameView.getVisibility());
        // 3:4 keeps a bottom strip 4/3 of the width high
        assertEquals(120, ((BitmapDrawable) frameView.getDrawable()).getBitmap().getHeight());

        // A deep link by page, list, type and id only. Type -1 opens the mask panel on the tab at
        // index 2.
        MaskCameraActivity linked = open(MaskCameraActivity.class, new Intent().putExtra("c_page", "1001")
                .putExtra("c_list", "0").putExtra("c_type", "-1").putExtra("c_id", "100203"));
        assertTrue(linked.findViewById(R.id.lyt_mask_panel).isShown());
        // tabs: my, hot, new, normal, then the server's types
        assertEquals(2, ((NoPreloadViewPager) linked.findViewById(R.id.mask_viewpager)).getCurrentItem());
    }

    @Test
    public void webCameraAppliesItsMaterialWithoutGalleryOrSettings() throws Exception {
        Material mask = downloadedMask(100204);
        // the web home hands in ids only; the stored row is a zipLevel-2 mask
        Material row = new Material(0, -2, 100204, 0);
        row.zipLevel = 2;
        row.mFileName = "mask";
        MaterialDao.insert(RuntimeEnvironment.getApplication(), row);
        // Same intent as a plain mask. Only the activity class differs.
        MaskCameraActivity web = open(WebCameraActivity.class,
                new Intent().putExtra("intent_type", 0).putExtra("material", mask));
        assertTrue(renderer(web).isMaskEnabled());
        assertEquals(HiApplication.filesDirPath + "/mask_new/100204/mask", renderer(web).getMaskPath());
        View gallery = web.findViewById(R.id.ll_gallery);
        // Hidden and disabled together, so the space stays reserved but a tap does nothing.
        assertEquals(View.INVISIBLE, gallery.getVisibility());
        assertFalse(gallery.isEnabled());
        assertFalse(web.findViewById(R.id.iv_setting).isClickable());

        // The home button only finishes this activity; the test checks isFinishing, not a new
        // start.
        web.findViewById(R.id.iv_home).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void maskMusicPlaysThroughTheServiceAndStopsWithTheMask() throws Exception {
        Material mask = downloadedMask(100205);
        // Together with one NORMAL_MUSIC track, this makes the camera start AudioPlayerService as
        // soon as the mask is applied.
        mask.musicTag = MateriaMusic.MUSIC_TAG;
        MateriaMusic loop = new MateriaMusic();
        loop.event = MateriaMusic.NORMAL_MUSIC;
        loop.fileName = "loop.wav";
        loop.name = "Bunny hop";
        mask.bgMusics = new MateriaMusic[]{loop};
        MaskCameraActivity activity = open(MaskCameraActivity.class,
                new Intent().putExtra("intent_type", 0).putExtra("material", mask));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        Intent played = app.getNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), played.getComponent().getClassName());
        // The track is read from a music folder inside the mask's own folder:
        // mask_new/100205/music/loop.wav.
        assertEquals(HiApplication.filesDirPath + "/mask_new/100205/music/loop.wav", played.getStringExtra("music_path"));
        assertTrue(played.getBooleanExtra("music_mode", false));
        TextView name = (TextView) activity.findViewById(R.id.tv_music_name);
        assertEquals("Bunny hop", name.getText().toString());

        // Drains stops recorded during setup, so the null check below only sees stops caused by
        // the face action.
        while (app.getNextStoppedService() != null) {
        }
        // A face action no track answers leaves the background music playing.
        ReflectionHelpers.<BeautyFilter.FaceActionListener>getField(renderer(activity), "faceActionListener").onFaceAction(7);
        assertNull(app.getNextStoppedService());
        // Deleting the applied mask stops the service, hides the track name and turns the mask off
        // in one step.
        activity.onMaterialDelete(mask);
        assertEquals(AudioPlayerService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, name.getVisibility());
        assertFalse(renderer(activity).isMaskEnabled());
    }

    @Test
    public void beautyLevelsFiltersAndRatios() throws Exception {
        MaskCameraActivity activity = open(MaskCameraActivity.class, new Intent().putExtra("intent_type", 2));
        BeautyFilter renderer = renderer(activity);

        activity.findViewById(R.id.iv_beauty).performClick();
        assertTrue(activity.findViewById(R.id.layout_beauty).isShown());
        activity.findViewById(R.id.tv_three).performClick();
        // The third level stores 3, and its eye, smooth and white values come from that level.
        assertEquals(3, BeautySPData.getBeautyLev());
        assertTrue(BeautySPData.getEyeValue() > 0);
        // The renderer gets each stored value divided by 100. A stored 40, for example, reaches it
        // as 0.4. Eye sits at index 5, smooth at 3 and ruddy at 1.
        assertEquals(BeautySPData.getEyeValue() / 100f, renderer.getBeautyParam(5), 0.001f);
        assertEquals(BeautySPData.getSmoothValue() / 100f, renderer.getBeautyParam(3), 0.001f);
        // The level whitens; ruddy stays 0, as stored.
        assertTrue(BeautySPData.getWhiteValue() > 0);
        assertEquals(0f, renderer.getBeautyParam(1), 0.001f);

        activity.findViewById(R.id.iv_filter).performClick();
        // Opening filters closes the beauty panel: the two panels never show together.
        assertFalse(activity.findViewById(R.id.layout_beauty).isShown());
        // Lets the RecyclerView lay out its rows, or getChildAt would find no child to click.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView filters = (RecyclerView) activity.findViewById(R.id.rcy_filter_selector);
        filters.getChildAt(2).performClick();
        assertEquals(0, renderer.getFilterMode());
        // Picking this filter sets mode 0 and loads a .model file.
        assertTrue(renderer.getModelPath().endsWith(".model"));

        View preview = activity.findViewById(R.id.rl_preView);
        int width = ImageUtils.getScreenSize(activity).x;
        // The preview starts at 4:3. With a 480 px wide screen it is 640 px high.
        assertEquals(width * 4 / 3, preview.getLayoutParams().height);
        String[] ratios = {"1/1", "9/16", "4/3"};
        // For 480 px the loop expects 480, 853 (480 / 0.5625, truncated) and 640. Each tap on the
        // menu moves to the next ratio and stores it in ImageUtils.previewRatio.
        int[] heights = {width, (int) (width / 0.5625f), (int) (width / 0.75f)};
        for (int i = 0; i < ratios.length; i++) {
            activity.findViewById(R.id.iv_camera_menu).performClick();
            assertEquals(ratios[i], ImageUtils.previewRatio);
            assertEquals(heights[i], preview.getLayoutParams().height);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPhotoWithItsFrameGoesToThePreview() throws Exception {
        File png = folder.newFile("frame.png");
        Bitmap.createBitmap(90, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        Material frame = new Material(1, -2, 200102, 0);
        assertTrue(MaskFiles.installMaterial(png.getPath(), frame));
        MaskCameraActivity activity = open(MaskCameraActivity.class,
                new Intent().putExtra("intent_type", 1).putExtra("frame_material", frame));
        // previewBitmap is static. Clearing it makes the assertion read the bitmap this capture
        // produced, not one left by an earlier test.
        ImageUtils.previewBitmap = null;

        activity.findViewById(R.id.iv_take_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shot is passed on through ImageUtils.previewBitmap, not through the intent.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(MaskPreviewActivity.class.getName(), preview.getComponent().getClassName());
        Bitmap photo = ImageUtils.previewBitmap;
        // the 3:4 strip of the frame is drawn over the whole 3:4 photo
        assertTrue(shadowOf(photo).getDescription().contains("frame/200102/frame at (0,80) with width 90 and height 120"
                + " at (0,0) with height=" + photo.getHeight()));
    }
}
