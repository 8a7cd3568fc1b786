/*
 * Exercises the mask and frame pickers end to end against the same local server setup as
 * MaskCameraActivityTest, which it calls for start-up, opening and teardown. The tests wait on
 * background downloads by polling: waitFor idles the main looper until a condition holds, and
 * position finds a material in a tab's grid. A tap on a grid item downloads the material, unpacks
 * or installs it, marks its row DOWNLOADED and applies it. A locked item shows the share dialog
 * instead of applying.
 */
package com.zalvilor.android.hicamera.camera.mask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.type.MaskTypePagerAdapter;
import com.zalvilor.android.hicamera.dialog.RateDialogHelper;
import com.zalvilor.android.hicamera.share.MaterialShareDialog;
import com.zalvilor.android.hicamera.view.NoPreloadViewPager;
import com.zalvilor.stub.content.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MaterialTabsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = MaskCameraActivityTest.startServer(folder);
    }

    @After
    public void tearDown() throws Exception {
        MaskCameraActivityTest.closeAll();
        server.stop();
    }

    /** Runs the main looper until the condition holds (at most 60 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition right after each idle, so results delivered to the main thread are
        // seen on the same pass. It gives up with an AssertionError after 60 s.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The pause lets background threads such as downloads and the io looper make progress
            // between checks.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The position of this material in the tab's grid, or -1. */
    static int position(MaskTypePagerAdapter adapter, int tab, int id) {
        MaterialFragment fragment = adapter.getFragments().get(tab);
        // A tab's fragment or view may not exist yet, because the pager does not preload.
        // Returning -1 then lets waitFor keep polling instead of failing.
        if (fragment == null || fragment.getView() == null) {
            return -1;
        }
        ListAdapter grid = ((GridView) fragment.getView().findViewById(R.id.grid_view)).getAdapter();
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getItem(i);
            // Grid items that are not Materials are skipped, so the index returned is the item's
            // place in the adapter, not a count of materials.
            if (item instanceof Material && ((Material) item).id == id) {
                return i;
            }
        }
        return -1;
    }

    static byte[] shipped(String path) throws Exception {
        // The path is resolved relative to ContentServer's package, so it reads the same bytes the
        // server sends.
        try (InputStream in = ContentServer.class.getResourceAsStream("data/" + path)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void browseDownloadInstallApplyAndShareLock() throws Exception {
        final MaskCameraActivity activity = MaskCameraActivityTest.open(MaskCameraActivity.class,
                new Intent().putExtra("intent_type", 2));
        // Opens the mask panel. Its tabs load from the server in the background, hence the waitFor
        // below.
        activity.findViewById(R.id.iv_mask).performClick();
        final NoPreloadViewPager pager = (NoPreloadViewPager) activity.findViewById(R.id.mask_viewpager);
        final MaskTypePagerAdapter adapter = (MaskTypePagerAdapter) pager.getAdapter();
        // my, hot, new, normal and the server's type "animals" (3)
        waitFor(() -> adapter.getCount() == 5 && position(adapter, 1, 100201) >= 0);
        // The panel opens on the hot tab, index 1.
        assertEquals(1, pager.getCurrentItem());
        // red dots: the server has materials newer than the app's for "animals", none for "my"
        waitFor(() -> adapter.getDisplayBeans() != null);
        assertTrue(adapter.isTypeVisible(4));
        assertFalse(adapter.isTypeVisible(0));

        final int hot = position(adapter, 1, 100201);
        // A null parent and view are enough here. Both position and id are the grid index.
        adapter.getFragments().get(1).onItemClick(null, null, hot, hot);
        final File unzipped = new File(HiApplication.filesDirPath, "mask_new/100201/mask");
        // The downloaded zip is unpacked to mask_new/100201/mask, and that unpacked file is what
        // the renderer is given.
        waitFor(() -> unzipped.isFile());
        assertArrayEquals(shipped("materials/100201/mask"), Files.readAllBytes(unzipped.toPath()));
        assertEquals(unzipped.getPath(), MaskCameraActivityTest.renderer(activity).getMaskPath());
        Material row = new Material(0, -2, 100201, 0);
        waitFor(() -> DownloadStatus.DOWNLOADED == MaterialDao.queryStatus(activity, row));
        // AutoDownloadManager also sees the finished file and ends on the io looper: one tap, one use
        shadowOf(Looper.getMainLooper()).idle();
        // An empty task posted and awaited on io, with idles on both sides, lets the manager's
        // work finish and its results reach the main thread before the count is read. The count of
        // 1 shows the tap was counted once.
        LooperCenter.getInstance().postAndWait(LooperCenter.IO, () -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RateDialogHelper.getStickClicks());

        pager.setCurrentItem(2);
        waitFor(() -> position(adapter, 2, 100203) >= 0);
        final int locked = position(adapter, 2, 100203);
        // 100203 is locked. Tapping it downloads the file but opens the share dialog instead of
        // applying it, so the renderer keeps the earlier mask.
        adapter.getFragments().get(2).onItemClick(null, null, locked, locked);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialShareDialog);
        assertTrue(new File(HiApplication.filesDirPath, "mask_new/100203").exists());
        assertEquals(unzipped.getPath(), MaskCameraActivityTest.renderer(activity).getMaskPath());
    }

    @Test
    public void aDownloadedFrameIsInstalledAndShown() throws Exception {
        final MaskCameraActivity activity = MaskCameraActivityTest.open(MaskCameraActivity.class,
                new Intent().putExtra("intent_type", 2));
        // The frame picker has its own pager, but the same adapter type and tab layout as the mask
        // picker.
        activity.findViewById(R.id.iv_frame_menu).performClick();
        final MaskTypePagerAdapter adapter = (MaskTypePagerAdapter)
                ((NoPreloadViewPager) activity.findViewById(R.id.frame_viewpager)).getAdapter();
        waitFor(() -> position(adapter, 1, 200101) >= 0);
        final int hot = position(adapter, 1, 200101);
        adapter.getFragments().get(1).onItemClick(null, null, hot, hot);
        final Material row = new Material(1, -2, 200101, 0);
        final ImageView frame = (ImageView) activity.findViewById(R.id.iv_frame);
        // the row says DOWNLOADED and the installed frame is shown
        waitFor(() -> DownloadStatus.DOWNLOADED == MaterialDao.queryStatus(activity, row)
                && frame.getVisibility() == View.VISIBLE && frame.getDrawable() != null);
        // Frames are stored as is under frame/<id>/frame, not unpacked from a zip.
        assertArrayEquals(shipped("materials/200101/frame"),
                Files.readAllBytes(new File(HiApplication.filesDirPath, "frame/200101/frame").toPath()));
    }
}
