package com.zalvilor.android.hicamera.gallery.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.RecentPhotoManager;
import com.zalvilor.android.hicamera.gallery.GalleryActivity;
import com.zalvilor.android.hicamera.gallery.MediaStoreFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumPicActivityTest {

    @Before
    public void setUp() {
        MediaStoreFixture.install();
        shadowOf(MediaStoreFixture.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static ActivityController<AlbumPicActivity> open(Intent intent) {
        ActivityController<AlbumPicActivity> controller = Robolectric.buildActivity(AlbumPicActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static Intent fromCamera(List<String> paths, int current) {
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        for (String path : paths) photos.add(new PhotoInfo(path, "DCIM", 0));
        return new Intent(MediaStoreFixture.app(), AlbumPicActivity.class).putExtra("files", photos)
                .putExtra("CurrentPage", photos.get(current)).putExtra("premode", 1).putExtra(" whichcamera", 101);
    }

    static ViewPager pager(AlbumPicActivity activity) {
        return (ViewPager) activity.findViewById(R.id.vp_preview);
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    static PhotoInfo current(AlbumPicActivity activity) throws Exception {
        ViewPager pager = pager(activity);
        return AlbumPicActivityTest.<List<PhotoInfo>>field(pager.getAdapter(), "photos").get(pager.getCurrentItem());
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void pagesFromAThumbnailTheCameraButtonAndADeepLinkAndTapTogglesTheBars() throws Exception {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) paths.add(MediaStoreFixture.photo("p" + i + ".jpg", 30, 40, i));

        // From a thumbnail of the gallery's grid.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.rcv_gallerys);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).performClick();
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(2).performClick();
        AlbumPicActivity activity = open(shadowOf(gallery).getNextStartedActivity()).get();
        assertEquals(paths.get(1), current(activity).path);

        // From the camera's gallery button; the pager moves on.
        activity = open(fromCamera(paths, 1)).get();
        ViewPager pager = pager(activity);
        assertEquals(paths.get(1), current(activity).path);
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paths.get(0), current(activity).path);

        View bottom = activity.findViewById(R.id.ll_bottom);
        View toolbar = activity.findViewById(R.id.preview_toolbar);
        View image = pager.getChildAt(0).findViewById(R.id.iv_album_pic);
        image.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(View.GONE, toolbar.getVisibility());
        image.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        // From the splash deep link: the recent photos of the camera's folder, newest first.
        Field instance = RecentPhotoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        final AlbumPicActivity deepLink = open(new Intent(MediaStoreFixture.app(), AlbumPicActivity.class).putExtra("c_page", "2002")).get();
        waitFor(() -> pager(deepLink).getAdapter() != null);
        assertEquals(paths.get(0), current(deepLink).path);
    }
}
