/*
 * Drives the gallery's two list adapters through real RecyclerViews in a bare Robolectric activity
 * and checks what they bind. FolderAdapter gets three folders and is expected to put the
 * external-storage root last, shown as "../". PhotoAdapter gets two photos and a collected list,
 * and is checked for collected marks, cell width and selection mode. Helpers show and layout
 * attach each list, size it to 1080 by 1920 and drain the main looper; layout must run again after
 * any change before child views are read.
 */
package com.zalvilor.android.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void folderListSortsNamesAndPhotoGridMarksCollectedAndSelectedPhotos() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicks = new ArrayList<>();
        FolderAdapter folders = new FolderAdapter(new FolderAdapter.FolderClickListener() {
            @Override
            public void onFolderClick(View view, int position) {
                // Records the position each folder click reports, so clicking the second row must
                // leave exactly [1].
                clicks.add(position);
            }
        }, activity);
        folders.updateFolders(new ArrayList<>(Arrays.asList(
                folder("camera", "/a/camera"), folder("Alice", "/a/Alice"),
                folder("root", Environment.getExternalStorageDirectory().getPath()))));
        // Child indices are layout positions: with three folders, 0 is expected to be "Alice", 1
        // "camera" and 2 the storage root.
        RecyclerView folderList = show(activity, folders, new LinearLayoutManager(activity));
        assertEquals("Alice", ((TextView) folderList.getChildAt(0)).getText().toString());
        assertEquals("../", ((TextView) folderList.getChildAt(2)).getText().toString());
        folderList.getChildAt(1).performClick();
        assertEquals(Arrays.asList(1), clicks);
        assertEquals(1, folders.indexOfFolder("camera"));

        // The time argument is in seconds: the calendar below holds the same instant in
        // milliseconds, 1500000000 × 1000, and month is expected to be 1-based.
        PhotoInfo first = new PhotoInfo("/a/Alice/ONE.jpg", "Alice", 1500000000L);
        PhotoInfo second = new PhotoInfo("/a/Alice/two.jpg", "Alice", 1500000000L);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(1500000000000L);
        assertEquals(cal.get(Calendar.MONTH) + 1, first.month);
        // Only letter case differs here, so equality is expected to ignore case in the path.
        assertEquals(first, new PhotoInfo("/A/alice/one.JPG"));

        PhotoAdapter photos = new PhotoAdapter(null, activity);
        photos.setPhotos(new ArrayList<>(Arrays.asList(first, second)));
        // This entry differs from the second photo only in case, and only that cell, child 1, must
        // show the collected mark.
        photos.setCollectedPhotos(new ArrayList<>(Arrays.asList(new PhotoInfo("/a/alice/two.jpg"))));
        RecyclerView grid = show(activity, photos, new GridLayoutManager(activity, 3));
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_collected).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.iv_collected).getVisibility());
        // With three grid columns, each cell is expected to be a third of the screen width.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 3,
                grid.getChildAt(0).getLayoutParams().width);

        // Outside normal mode a click selects; layout then rebinds so the select mark on child 1
        // can be read.
        photos.setNormalMode(false);
        grid.getChildAt(1).performClick();
        layout(grid);
        assertEquals(1, photos.getSelectedCount());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.iv_select).getVisibility());
        // Returning to normal mode must clear the selection and hide the mark.
        photos.setNormalMode(true);
        layout(grid);
        assertFalse(grid.getChildAt(1).findViewById(R.id.iv_select).getVisibility() == View.VISIBLE);
        assertTrue(photos.getSelectedCount() == 0);
    }

    private static FolderInfo folder(String name, String path) {
        FolderInfo info = new FolderInfo();
        info.name = name;
        info.path = path;
        return info;
    }

    private static RecyclerView show(Activity activity, RecyclerView.Adapter adapter, RecyclerView.LayoutManager manager) {
        RecyclerView view = new RecyclerView(activity);
        view.setLayoutManager(manager);
        view.setAdapter(adapter);
        activity.setContentView(view);
        layout(view);
        return view;
    }

    private static void layout(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        // Measure and layout leave posted work queued; idling the main looper runs it before the
        // caller reads the children.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
