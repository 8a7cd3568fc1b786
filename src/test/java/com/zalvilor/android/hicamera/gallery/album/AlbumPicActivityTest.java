/*
 * Exercises the full-screen album pager under Robolectric, opened from the gallery grid, from the
 * camera with a prepared photo list, and from a deep link. Helpers build the intent the camera
 * sends, idle the main looper after each click so posted work runs, and read private fields such
 * as the adapter's photos list by reflection. That list holds ad pages as well as photos, so page
 * indexes and counts include ads. AdSdkTest.settle is called wherever an ad may be loading before
 * counts are checked.
 */
package com.zalvilor.android.hicamera.gallery.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilor.android.adsdk.ads.AdSdkTest;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.RecentPhotoManager;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.hicamera.gallery.GalleryActivity;
import com.zalvilor.android.hicamera.dialog.SharePopupWindow;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.gallery.MediaStoreFixture;
import com.zalvilor.android.hicamera.video.VideoPlayerActivity;
import com.zalvilor.android.hicamera.view.AdDeleteDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumPicActivityTest {
    private static final String MASK_CAMERA = MaskCameraActivity.class.getName();

    @Before
    public void setUp() {
        MediaStoreFixture.install();
        // Write permission is granted too, since the delete test removes files and store rows.
        shadowOf(MediaStoreFixture.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Setup alone leaves work posted to the main looper; idling runs it so the pager is filled
     * before a test reads it.
     */
    static ActivityController<AlbumPicActivity> open(Intent intent) {
        ActivityController<AlbumPicActivity> controller = Robolectric.buildActivity(AlbumPicActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Builds the intent the camera's gallery button sends: the whole list, the current entry as
     * CurrentPage, and premode 1, the mode in which Back and the title return to the camera.
     */
    static Intent fromCamera(List<String> paths, int current) {
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        for (String path : paths) {
            // As RecentPhotoManager reads them: a still in alice_video stands for its video.
            PhotoInfo photo = new PhotoInfo(path, "DCIM", 0);
            photo.isCollected = path.contains("alice_video");
            photos.add(photo);
        }
        return new Intent(MediaStoreFixture.app(), AlbumPicActivity.class).putExtra("files", photos)
                .putExtra("CurrentPage", photos.get(current)).putExtra("premode", 1).putExtra(" whichcamera", 101);
    }

    static ViewPager pager(AlbumPicActivity activity) {
        return (ViewPager) activity.findViewById(R.id.vp_preview);
    }

    /**
     * Polls at most 200 times, 50 ms apart, so for about ten seconds. It idles the main looper
     * each round so asynchronously posted results land, and the closing assert fails the test if
     * the condition never held.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Reads through the adapter's private photos list rather than the views, so the index counts
     * ad pages as well.
     */
    static PhotoInfo current(AlbumPicActivity activity) throws Exception {
        ViewPager pager = pager(activity);
        return AlbumPicActivityTest.<List<PhotoInfo>>field(pager.getAdapter(), "photos").get(pager.getCurrentItem());
    }

    /**
     * getDeclaredField searches only the owner's own runtime class, not its superclasses, so the
     * named field must be declared there. The cast is unchecked, and a wrong T fails only where
     * the value is used.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void pagesFromAThumbnailTheCameraButtonAndADeepLinkAndTapTogglesTheBars() throws Exception {
        List<String> paths = new ArrayList<>();
        // secondsAgo of 0, 1 and 2 make p0 the newest and p2 the oldest.
        for (int i = 0; i < 3; i++) paths.add(MediaStoreFixture.photo("p" + i + ".jpg", 30, 40, i));

        // From a thumbnail of the gallery's grid.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.rcv_gallerys);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // All three photos share one folder, so child 0 opens a grid of one today header followed
        // by p0, p1 and p2; child 2 is therefore p1.
        grid.getChildAt(0).performClick();
        // The grid swapped adapters, so it must be measured and laid out again to get its new
        // children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(2).performClick();
        AlbumPicActivity activity = open(shadowOf(gallery).getNextStartedActivity()).get();
        assertEquals(paths.get(1), current(activity).path);

        // From the camera's gallery button; the pager moves on.
        activity = open(fromCamera(paths, 1)).get();
        ViewPager pager = pager(activity);
        assertEquals(paths.get(1), current(activity).path);
        // Moving to page 0 shows that current follows the pager, not the starting extra.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paths.get(0), current(activity).path);

        View bottom = activity.findViewById(R.id.ll_bottom);
        View toolbar = activity.findViewById(R.id.preview_toolbar);
        View image = pager.getChildAt(0).findViewById(R.id.iv_album_pic);
        image.performClick();
        // Two seconds of looper time lets any delayed hide or show of the bars run before their
        // visibility is read.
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
        // The deep link's list is loaded asynchronously, so the adapter appears only later and
        // waitFor polls for it.
        waitFor(() -> pager(deepLink).getAdapter() != null);
        // Newest first puts p0, written zero seconds ago, on the current page.
        assertEquals(paths.get(0), current(deepLink).path);
    }

    static void click(AlbumPicActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares by the resource id the drawable was created from, which the shadow records for
     * drawables loaded from resources.
     */
    static int iconOf(AlbumPicActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void favouriteAndUnfavouriteSurviveARestart() throws Exception {
        List<String> paths = Arrays.asList(MediaStoreFixture.photo("f.jpg", 30, 40, 0));
        ActivityController<AlbumPicActivity> controller = open(fromCamera(paths, 0));
        click(controller.get(), R.id.iv_collect);
        assertEquals(controller.get().getString(R.string.sucess_collect), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_collected, iconOf(controller.get(), R.id.iv_collect));
        // Destroying and reopening with the same intent shows the favourite state is kept outside
        // the activity instance.
        controller.pause().stop().destroy();

        controller = open(fromCamera(paths, 0));
        assertEquals(R.drawable.icon_collected, iconOf(controller.get(), R.id.iv_collect));
        click(controller.get(), R.id.iv_collect);
        assertEquals(controller.get().getString(R.string.cancel_collection), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        // A third open confirms the removal also persisted.
        assertEquals(R.drawable.icon_uncollected, iconOf(open(fromCamera(paths, 0)).get(), R.id.iv_collect));
    }

    @Test
    public void sharesEditsPlaysAndShowsPhotoInfo() throws Exception {
        String photo = MediaStoreFixture.photo("s.jpg", 30, 40, 0);
        // The video helper returns the still's jpg path, the entry the album lists.
        String video = MediaStoreFixture.video("v1", 10);
        AlbumPicActivity activity = open(fromCamera(Arrays.asList(photo, video), 0)).get();

        click(activity, R.id.iv_share);
        PopupWindow share = shadowOf(MediaStoreFixture.app()).getLatestPopupWindow();
        assertTrue(share instanceof SharePopupWindow && share.isShowing());
        // The popup's private fields show which file is shared and whether it is shared as a
        // video.
        assertEquals(photo, field(share, "filePath"));
        assertEquals(false, field(share, "isVideo"));

        click(activity, R.id.ll_edit_pic);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo, edit.getStringExtra("photoPath"));

        // iv_right1 opens the info dialog, filled from the EXIF tags the fixture wrote: focal
        // length 473/100 is 4.73 and shows as 4.7mm, and exposure 0.008 seconds is 1/125.
        click(activity, R.id.iv_right1);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Zal", ((TextView) info.findViewById(R.id.tv_maker)).getText().toString());
        assertEquals("HiCam 1", ((TextView) info.findViewById(R.id.tv_model)).getText().toString());
        assertEquals("2026/12/15\n10:20:30", ((TextView) info.findViewById(R.id.tv_modified_time)).getText().toString());
        assertEquals("4.7mm", ((TextView) info.findViewById(R.id.tv_focal_length)).getText().toString());
        assertEquals("1/125", ((TextView) info.findViewById(R.id.tv_exposure)).getText().toString());
        assertEquals(photo, ((TextView) info.findViewById(R.id.tv_path)).getText().toString());

        // The video is the last entry; counting from the end avoids guessing how many ad pages
        // were inserted before it.
        pager(activity).setCurrentItem(pager(activity).getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(video, current(activity).path);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_album_video).getVisibility());
        assertFalse(activity.findViewById(R.id.ll_edit_pic).isEnabled());
        click(activity, R.id.iv_album_video);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // On a video page the player and share both get the mp4 beside the still, its path with
        // .jpg swapped for .mp4.
        assertEquals(video.replace(".jpg", ".mp4"), play.getStringExtra("video_path"));
        click(activity, R.id.iv_share);
        share = shadowOf(MediaStoreFixture.app()).getLatestPopupWindow();
        assertEquals(video.replace(".jpg", ".mp4"), field(share, "filePath"));
        assertEquals(true, field(share, "isVideo"));
    }

    @Test
    public void backAndTheTitleBarReturnToTheCameraInCameraModeElseClose() throws Exception {
        List<String> paths = Arrays.asList(MediaStoreFixture.photo("n.jpg", 30, 40, 0));
        AlbumPicActivity activity = open(fromCamera(paths, 0)).get();
        // In the camera mode set by fromCamera, Back and the title start the camera and iv_right
        // starts the gallery without finishing. Only the back key closes the album, returning true
        // as handled.
        click(activity, R.id.iv_back);
        assertEquals(MASK_CAMERA, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.tv_title);
        assertEquals(MASK_CAMERA, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.iv_right);
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());

        // premode 0 is the plain mode: iv_right is hidden, and Back and the title just finish with
        // no activity started.
        Intent plain = fromCamera(paths, 0).putExtra("premode", 0);
        activity = open(plain).get();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_right).getVisibility());
        click(activity, R.id.iv_back);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A fresh activity is needed because the previous one is already finishing.
        activity = open(plain).get();
        click(activity, R.id.tv_title);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAsksWithAnAdThenRemovesFileRowAndPageAndLeavesWhenNoneRemain() throws Exception {
        String photo = MediaStoreFixture.photo("d.jpg", 30, 40, 0);
        String video = MediaStoreFixture.video("v2", 10);
        AlbumPicActivity activity = open(fromCamera(Arrays.asList(photo, video), 0).putExtra("premode", 0)).get();
        AdSdkTest.settle();
        // The page count is taken after ads settle, so it includes any ad page already inserted.
        int pages = pager(activity).getAdapter().getCount();

        click(activity, R.id.iv_delete);
        AdSdkTest.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AdDeleteDialog && dialog.isShowing());
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.ad_container)).getChildCount());
        dialog.findViewById(R.id.tv_cofirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(new File(photo).exists());
        assertEquals(0, MediaStoreFixture.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo));
        // The photo's page is gone, and with it the ad page that slid into its place.
        assertEquals(pages - 2, pager(activity).getAdapter().getCount());
        assertEquals(video, current(activity).path);
        assertFalse(activity.isFinishing());

        click(activity, R.id.iv_delete);
        // Deleting the video's entry removes the still, the mp4 and the still's row; with no entry
        // left the album finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cofirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(video).exists());
        assertFalse(new File(video.replace(".jpg", ".mp4")).exists());
        assertEquals(0, MediaStoreFixture.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, video));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adPagesAreInsertedBetweenPhotosAndReplacedOnReturn() throws Exception {
        List<String> paths = new ArrayList<>();
        // Six photos, 0 to 5 seconds old, keep a0 newest and a1 next in order.
        for (int i = 0; i < 6; i++) paths.add(MediaStoreFixture.photo("a" + i + ".jpg", 30, 40, i));
        AlbumPicActivity activity = open(fromCamera(paths, 0)).get();
        AdSdkTest.settle();
        ViewPager pager = pager(activity);
        List<PhotoInfo> photos = field(pager.getAdapter(), "photos");
        // Six photos plus one ad page after the first photo: index 0 is a0, index 1 the ad, and
        // indexes 2 to 6 are a1 to a5.
        assertEquals(7, photos.size());
        // Ad pages are marked by isVideo and carry a native ad.
        PhotoInfo ad = photos.get(1);
        assertTrue(ad.isVideo);
        assertNotNull(ad.nativeAd);

        // Seeing the ad page asks for one more ad, placed four pages on.
        pager.setCurrentItem(1);
        AdSdkTest.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom).getVisibility());
        // The new ad lands at index 5, four pages after the one being viewed, making eight
        // entries. The bottom bar is hidden while an ad page shows.
        assertEquals(8, photos.size());
        assertTrue(photos.get(5).isVideo);

        // Back on the ad page, its ad is swapped for a fresh one.
        pager.setCurrentItem(2);
        pager.setCurrentItem(1);
        AdSdkTest.settle();
        assertTrue(photos.get(1).isVideo);
        assertTrue(photos.get(1).replaced);
        assertNotSame(ad.nativeAd, photos.get(1).nativeAd);
        assertEquals(paths.get(1), photos.get(2).path);
    }
}
