/*
 * Drives the gallery screen under Robolectric against the fixture media store. Photos and a video
 * are written first, then the activity is set up, and its RecyclerView is laid out by hand and
 * clicked through the folder list, a folder's grid, the album and back again. Each setUp installs
 * a fresh provider and grants read permission before any activity is built, because the gallery
 * queries the store while it starts.
 */
package com.zalvilor.android.hicamera.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.hicamera.gallery.album.AlbumPicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Before
    public void setUp() {
        MediaStoreFixture.install();
        shadowOf(MediaStoreFixture.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Robolectric never lays views out on its own, so the RecyclerView has no children until it is
     * measured and laid out. Fixing it at 1080 by 1920 pixels gives every test the same grid.
     * Callers repeat this after each adapter swap because the old children are stale.
     */
    private static RecyclerView list(GalleryActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rcv_gallerys);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void listsFoldersOpensTheGridWithDayHeadersAndVideoMarksAndBackReturns() throws Exception {
        String newest = MediaStoreFixture.photo("Camera/b.jpg", 40, 30, 0);
        // Three days is 259200 seconds, so this photo falls outside today and gets its own dated
        // header in the grid.
        String older = MediaStoreFixture.photo("Camera/a.jpg", 40, 30, 3 * 24 * 3600);
        MediaStoreFixture.video("v1", 60);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity activity = controller.get();

        RecyclerView list = list(activity);
        assertTrue(list.getAdapter() instanceof FolderAdapter);
        // There is one folder for the two photos in Camera and one for the video's still, and each
        // name carries its item count in brackets.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Camera(2)", text(list.getChildAt(0), R.id.tv_name));
        assertEquals("alice_video(1)", text(list.getChildAt(1), R.id.tv_name));
        // The cover is the folder's newest photo, requested from Glide.
        assertTrue(list.getChildAt(0).findViewById(R.id.iv_photo).getTag() instanceof com.bumptech.glide.request.Request);

        list.getChildAt(0).performClick();
        list = list(activity);
        assertTrue(list.getAdapter() instanceof PhotoAdapter);
        // The grid holds two photos under two day headers: position 0 is today's header, 1 the
        // newest photo, 2 the older photo's dated header and 3 the older photo.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.today), text(list.getChildAt(0), R.id.tv_date));
        assertTrue(text(list.getChildAt(2), R.id.tv_date).matches("\\d{4}-\\d{1,2}-\\d{1,2}"));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.video_icon).getVisibility());
        // The thumbnail fills its square tile.
        assertEquals(list.getChildAt(1).getHeight(), list.getChildAt(1).findViewById(R.id.iv_photo).getHeight());
        // A thumbnail opens the album on it.
        list.getChildAt(1).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumPicActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(newest, ((com.zalvilor.android.gallery.PhotoInfo) album.getSerializableExtra("CurrentPage")).path);
        // Back from the album, where a photo was deleted: the open folder shows what remains.
        ImageUtils.deleteImage(activity, older);
        // Pausing through to resuming again stands in for coming back from the album. The grid
        // must reload on return, leaving one header and one photo.
        controller.pause().stop().restart().start().resume();
        list = list(activity);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());

        // Back from the grid is consumed and returns to the folder list instead of leaving the
        // activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        list = list(activity);
        assertTrue(list.getAdapter() instanceof FolderAdapter);
        // Child 1 is the video folder; its single tile sits at position 1 after the header and
        // shows the video mark.
        list.getChildAt(1).performClick();
        list = list(activity);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.video_icon).getVisibility());
    }

    @Test
    public void noPhotosShowsTheEmptyViewAndBackFromADeepLinkReturnsToTheCamera() {
        // No media is written, so the store is empty. The c_page extra marks a deep-link start,
        // which decides where Back goes.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(MediaStoreFixture.app(), GalleryActivity.class).putExtra("c_page", "2001")).setup().get();
        TextView notice = (TextView) activity.findViewById(R.id.tv_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(activity.getString(R.string.gallery_no_gallery), notice.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rcv_gallerys).getVisibility());
        // Back from this start opens the camera activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MaskCameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
