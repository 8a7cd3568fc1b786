/*
 * Stands in for the platform media store in the gallery tests. install registers an in-memory
 * SQLite provider under the media authority, and photo and video write real files under DCIM and
 * insert matching rows through the app's content resolver. The provider must be installed before
 * any insert or activity query, and each test starts with an empty database. rows reads the store
 * back so tests can check that a delete removed a row.
 */
package com.zalvilor.android.hicamera.gallery;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/** The media store of the gallery tests: a provider for "media" over SQLite, and real JPEG files. */
public class MediaStoreFixture {
    /**
     * This is the DCIM directory of Robolectric's external storage, and every fixture path is
     * built under it.
     */
    static String dcim() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    }

    /** One table per media kind (images, video) with the columns the app reads. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so nothing outlives the provider instance.
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"images", "video"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER, date_modified INTEGER)");
            }
            return true;
        }

        /**
         * The table is the second path segment: the external images URI ends in
         * external/images/media, giving images, and the video URI gives video.
         */
        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // There is no grouping or having clause; selection, arguments and sort pass straight
            // to SQLite.
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id from SQLite is appended to the request URI, the form a content
            // resolver insert returns.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Registering under the authority media routes every MediaStore content URI to this provider.
     */
    public static void install() {
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
    }

    /** Writes a w x h JPEG at DCIM/relPath (with EXIF make, model, time, focal length, exposure) and adds its images row. */
    public static String photo(String relPath, int w, int h, long secondsAgo) throws Exception {
        File file = new File(dcim(), relPath);
        file.getParentFile().mkdirs();
        // A fresh TYPE_INT_RGB image is all black; only its size matters to the tests.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Zal");
        exif.setAttribute(ExifInterface.TAG_MODEL, "HiCam 1");
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2026:12:15 10:20:30");
        exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, "473/100");
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.008");
        // The EXIF tags are saved after the JPEG exists, since saveAttributes rewrites that file.
        exif.saveAttributes();
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file.getPath(), secondsAgo);
        return file.getPath();
    }

    /** A recorded video: DCIM/alice_video/name.mp4 in the video table, its still name.jpg in images. */
    public static String video(String name, long secondsAgo) throws Exception {
        // The still is written first because photo creates the video folder, which the empty mp4
        // needs before it can be opened.
        String mp4 = new File(dcim(), "alice_video/" + name + ".mp4").getPath();
        String still = photo("alice_video/" + name + ".jpg", 32, 48, secondsAgo);
        new FileOutputStream(mp4).close();
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mp4, secondsAgo);
        return still;
    }

    private static void insert(Uri uri, String path, long secondsAgo) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        // Only path and modification time are stored. The time is in seconds, so secondsAgo 60
        // gives a row one minute older than now.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000 - secondsAgo);
        app().getContentResolver().insert(uri, values);
    }

    /**
     * Counts rows whose data column equals path exactly; a test expects 0 once the app has deleted
     * the item.
     */
    public static int rows(Uri uri, String path) {
        Cursor cursor = app().getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
