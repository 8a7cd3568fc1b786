/*
 * Persists home plays in home_play, keyed by image URL, and tracks whether each play's image and
 * material zip have been downloaded. All reads go through one private query helper ordered by
 * sort, and each existence check is a non-empty query on img. Every write opens and closes the
 * shared database and stamps updateTime. material is stored as Gson JSON and parsed back into
 * PlayMaterial.
 */
package com.zalvilor.android.hicamera.db.camera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.ralsadex.framework.log.LogUtils;
import com.zalvilor.android.hicamera.bean.HomeContent;
import com.zalvilor.android.hicamera.db.DatabaseHelper;

import java.util.List;

/**
 * Table home_play: one row per home play, keyed by its image URL, with flags telling whether its
 * image and its material file have been downloaded.
 */
public class HomePlayDao {
    /**
     * A single Gson instance, used both to write and to parse the material column.
     */
    private static final Gson GSON = new Gson();

    /** When a row was last written, in epoch milliseconds. */
    public static long updateTime;

    /**
     * Plays whose image is downloaded, by sort order. Never null.
     */
    public static List<HomeContent> queryAllExists(Context context) {
        return query(context, "img_exist = 1", null);
    }

    /**
     * Plays whose image, or material when they have one, is not downloaded yet.
     */
    public static List<HomeContent> queryNoExists(Context context) {
        // A play without material needs only its image. For example, img_exist 1 with null
        // material is left out, while img_exist 1 with a material and zip_exist 0 is included.
        return query(context, "img_exist = 0 or (material is not null and zip_exist = 0)", null);
    }

    public static boolean isExist(Context context, HomeContent content) {
        // True when a row exists for the play's img, whatever its flags are.
        return exists(context, "img = ?", content);
    }

    public static boolean isImgExist(Context context, HomeContent content) {
        return exists(context, "img = ? and img_exist = 1", content);
    }

    /**
     * Runs the same query as isImgExist.
     */
    public static boolean checkImgExist(Context context, HomeContent content) {
        return isImgExist(context, content);
    }

    public static boolean checkZipExist(Context context, HomeContent content) {
        // True only after updateZipExist has set the flag for this img.
        return exists(context, "img = ? and zip_exist = 1", content);
    }

    public static void insert(Context context, HomeContent content) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        try {
            ContentValues values = makeValue(content);
            // img is added here because makeValue leaves it out. The flags are not set, so they
            // take their default 0.
            values.put("img", content.img);
            db.insert("home_play", null, values);
            // Stamped whenever the insert call returns without throwing.
            updateTime = System.currentTimeMillis();
        } catch (Exception e) {
            if (LogUtils.isDebug()) LogUtils.logException(e);
        } finally {
            DatabaseHelper.close(db);
        }
    }

    /**
     * Changes only sort and leaves the flags and other fields as they are.
     */
    public static void updateSort(Context context, HomeContent content) {
        ContentValues values = new ContentValues();
        values.put("sort", content.sort);
        update(context, values, content);
    }

    /**
     * Rewrites the play's fields, for a play whose image is to be downloaded again.
     */
    public static void updateSortAndImg(Context context, HomeContent content) {
        // makeValue leaves out img and both flags, so those columns keep their stored values.
        update(context, makeValue(content), content);
    }

    public static void updateImgExist(Context context, HomeContent content) {
        updateFlag(context, "img_exist", 1, content);
    }

    public static void updateImgNoExist(Context context, HomeContent content) {
        updateFlag(context, "img_exist", 0, content);
    }

    public static void updateZipExist(Context context, HomeContent content) {
        updateFlag(context, "zip_exist", 1, content);
    }

    /**
     * Sets one 0/1 flag column on the play's row; nothing changes when no row has this img.
     */
    private static void updateFlag(Context context, String flag, int value, HomeContent content) {
        ContentValues values = new ContentValues();
        values.put(flag, value);
        update(context, values, content);
    }

    private static void update(Context context, ContentValues values, HomeContent content) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        try {
            // Rows are matched on img only, so a content whose img differs from the stored one
            // updates nothing.
            db.update("home_play", values, "img = ?", new String[]{content.img});
            // Stamped even when no row matched.
            updateTime = System.currentTimeMillis();
        } catch (Exception e) {
            if (LogUtils.isDebug()) LogUtils.logException(e);
        } finally {
            DatabaseHelper.close(db);
        }
    }

    private static boolean exists(Context context, String where, HomeContent content) {
        // A failed query gives an empty list, so an error reads as the row not existing.
        return !query(context, where, new String[]{content.img}).isEmpty();
    }

    private static List<HomeContent> query(Context context, String where, String[] whereArgs) {
        // Null columns selects every column, which parseCursor then looks up by name. sort ASC
        // orders every result, existence checks included.
        return DatabaseHelper.query(context, "home_play", null, where, whereArgs, null, "sort ASC", HomePlayDao::parseCursor);
    }

    private static HomeContent parseCursor(Cursor cursor) {
        HomeContent content = new HomeContent();
        content.img = cursor.getString(cursor.getColumnIndex("img"));
        content.typeId = cursor.getString(cursor.getColumnIndex("type_id"));
        content.sort = cursor.getInt(cursor.getColumnIndex("sort"));
        content.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
        content.language = cursor.getString(cursor.getColumnIndex("language"));
        // A null material column gives null, since Gson's fromJson returns null for null input.
        content.material = GSON.fromJson(cursor.getString(cursor.getColumnIndex("material")),
                HomeContent.PlayMaterial.class);
        return content;
    }

    /**
     * Leaves out img and the two flags, so the same values serve both insert, which adds img, and
     * the full update.
     */
    private static ContentValues makeValue(HomeContent content) {
        ContentValues values = new ContentValues();
        values.put("type_id", content.typeId);
        values.put("sort", content.sort);
        values.put("file_path", content.filePath);
        values.put("language", content.language);
        // Stored as SQL null rather than JSON text, so the material is not null test in
        // queryNoExists tells plays with material apart.
        values.put("material", content.material == null ? null : GSON.toJson(content.material));
        return values;
    }
}
