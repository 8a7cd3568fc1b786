/*
 * Builds the photo album from the media store once reading storage is allowed, and shows it in a
 * FolderFragment. loadFolders turns the query rows into FolderInfo lists of day headers and
 * photos. The fragment is created on permission success, filled again when the activity restarts,
 * and asked first whenever Back is pressed. If the permission is refused, the activity closes.
 */
package com.zalvilor.android.hicamera.gallery;

import android.Manifest;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zalvilor.android.gallery.DayPhotoInfo;
import com.zalvilor.android.gallery.FolderInfo;
import com.zalvilor.android.gallery.PhotoInfo;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.MaskCameraActivity;
import com.zalvilor.android.ui.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The album: the media store's photos grouped by folder, newest first, each folder's list headed
 * by a DayPhotoInfo per day. FolderFragment shows them; Back closes an open folder first.
 */
public class GalleryActivity extends BaseActivity {
    /**
     * Passed to requestPermissions and also used when onPermissionSuccess is called directly, so
     * both paths report the same code.
     */
    private static final int REQUEST_READ_STORAGE = 11;

    /** While true, FolderFragment's list takes no touches. */
    public boolean interceptTouch = false;

    /**
     * Null until storage reading is allowed, which is why onRestart and onKeyDown check it before
     * use.
     */
    private FolderFragment folderFragment = null;
    /**
     * Read once in initData; onKeyDown opens the camera on Back only when it is non-empty.
     */
    private String pageSource;

    @Override
    protected void setContent() {
        super.setContent();
        setContentView(R.layout.activity_gallery);
    }

    @Override
    protected void initData() {
        super.initData();
        pageSource = getIntent().getStringExtra("c_page");
        // A false result from requestPermissions leads straight to the load here; a true one
        // leaves the outcome to onPermissionSuccess or onPermissionFailed.
        if (!requestPermissions(REQUEST_READ_STORAGE, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            onPermissionSuccess(REQUEST_READ_STORAGE);
        }
    }

    @Override
    protected void onPermissionSuccess(int requestCode) {
        folderFragment = FolderFragment.newInstance(loadFolders());
        // replace rather than add, so a second success swaps in a fresh fragment instead of
        // stacking a second one in fl_gallery.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_gallery, folderFragment).commit();
    }

    @Override
    protected void onPermissionFailed(int requestCode) {
        finish();
    }

    /** Back from the album: photos may have been deleted there. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // The whole list is rebuilt from the media store rather than edited entry by entry.
        if (folderFragment != null) folderFragment.updateFolders(loadFolders());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // A true result means the fragment used Back itself, for example to close an open
            // folder, so the activity stays.
            if (folderFragment != null && folderFragment.handleKeyEvent(keyCode, event)) {
                return true;
            }
            // Opened from a deep link: leaving returns to the camera.
            if (!TextUtils.isEmpty(pageSource)) {
                MaskCameraActivity.start(this);
            }
        }
        // Reached for other keys, and for Back once the camera has been started, so the default
        // Back handling still runs.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A still in "alice_video" with its .mp4 beside it stands for that video (isCollected), as in
     * RecentPhotoManager.
     */
    private ArrayList<FolderInfo> loadFolders() {
        // Keyed by folder path. Rows come newest first, so insertion order puts the folder with
        // the most recent photo first.
        LinkedHashMap<String, FolderInfo> folders = new LinkedHashMap<>();
        // Only the path and modification time are read. DATE_MODIFIED is in seconds, and sorting
        // it descending makes each folder's list newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED},
                null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                File parent = path == null ? null : new File(path).getParentFile();
                // Rows are skipped when they have no path or no parent folder, or when their file
                // is gone from disk while the media store still lists it.
                if (parent == null || !new File(path).exists()) continue;
                FolderInfo folder = folders.get(parent.getPath());
                if (folder == null) {
                    folder = new FolderInfo();
                    folder.name = parent.getName();
                    folder.path = parent.getPath();
                    folder.photos = new ArrayList<>();
                    folders.put(folder.path, folder);
                }
                PhotoInfo photo = new PhotoInfo(path, parent.getName(), cursor.getLong(1));
                // replace changes every ".jpg" in the path, so "v/alice_video/a.jpg" looks for
                // "v/alice_video/a.mp4". A still without that file stays uncollected.
                photo.isCollected = path.contains("alice_video") && new File(path.replace(".jpg", ".mp4")).exists();
                // last is always a photo, never a header, because every pass ends by adding a
                // photo.
                PhotoInfo last = folder.photos.isEmpty() ? null : folder.photos.get(folder.photos.size() - 1);
                // A header goes in before a folder's first photo and whenever the day changes.
                // Photos from days A, A, B give [header A, p1, p2, header B, p3].
                if (last == null || last.year != photo.year || last.month != photo.month || last.day != photo.day) {
                    // The header's path only has to differ from every photo's (PhotoInfo.equals).
                    folder.photos.add(new DayPhotoInfo(folder.path + "/" + photo.year + "-" + photo.month + "-" + photo.day,
                            folder.name, photo.timestamp));
                }
                folder.photos.add(photo);
                // Counts photos only, not headers, so count is smaller than photos.size() whenever
                // a folder has any photos.
                folder.count++;
            }
            cursor.close();
        }
        return new ArrayList<>(folders.values());
    }
}
