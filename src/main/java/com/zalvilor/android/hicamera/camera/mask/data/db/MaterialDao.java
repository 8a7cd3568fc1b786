/*
 * Stores and reads materials in the SQLite table material, turning each Material into a row of
 * ContentValues with makeValue and back into a Material with parseCursor. Writes open the database
 * through DatabaseHelper, run one statement and close it in finally. Exceptions are caught and
 * only logged in debug builds, so a failed write returns quietly or counts as 0 changed rows.
 * Changes that belong to one listing match the ROW key. Changes that belong to the material match
 * the MATERIAL key, so they reach every type the material is listed under.
 */
package com.zalvilor.android.hicamera.camera.mask.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.ralsadex.framework.log.LogUtils;
import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.data.model.MateriaMusic;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Table material: one row per category, typeId and id, as a material can be listed under several
 * types. Download status, collect flag and share type belong to the material, so they are updated
 * on every row of its category and id.
 */
public class MaterialDao {
    /**
     * Selection for a single listing; its arguments come from rowArgs in category, typeId, id
     * order.
     */
    private static final String ROW = "category = ? and type_id = ? and id = ?";
    /**
     * Selection for every row of one material across all its types; the arguments are category,
     * then id.
     */
    private static final String MATERIAL = "category = ? and id = ?";
    /**
     * One shared Gson writes bg_musics in makeValue and parses it again in parseCursor.
     */
    private static final Gson GSON = new Gson();

    /**
     * Adds the row unless one with the same category, typeId and id is already stored.
     */
    public static void insert(Context context, Material material) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        try {
            db.insertWithOnConflict("material", null, makeValue(material), SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            if (LogUtils.isDebug()) LogUtils.logException(e);
        } finally {
            DatabaseHelper.close(db);
        }
    }

    /**
     * Each material goes through the single insert, which catches its own exceptions, so one
     * failed row does not stop the rest.
     */
    public static void insert(Context context, List<Material> materials) {
        for (Material material : materials) {
            insert(context, material);
        }
    }

    /**
     * Rewrites the row's fields except collect and share type, which are the user's, and status
     * when the material carries none.
     */
    public static void update(Context context, Material material) {
        ContentValues values = makeValue(material);
        // makeValue always fills collect, share_type and status, and removing them keeps what the
        // table already holds. Without the status check, a material with null status would reset
        // the stored row to INIT, because makeValue substitutes INIT.
        values.remove("collect");
        values.remove("share_type");
        if (material.status == null) values.remove("status");
        update(context, values, ROW, rowArgs(material));
    }

    public static boolean exist(Context context, Material material) {
        return queryMaterial(context, material) != null;
    }

    public static void delete(Context context, Material material) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        try {
            // Only this type's row is removed; rows of the same material under other types stay.
            db.delete("material", ROW, rowArgs(material));
        } catch (Exception e) {
            if (LogUtils.isDebug()) LogUtils.logException(e);
        } finally {
            DatabaseHelper.close(db);
        }
    }

    public static ArrayList<Material> query(Context context, int category, int typeId) {
        return query(context, "category = ? and type_id = ?", args(category, typeId), null);
    }

    /**
     * Returns the stored row of the material's category, typeId and id, or null.
     */
    public static Material queryMaterial(Context context, Material material) {
        ArrayList<Material> list = query(context, ROW, rowArgs(material), null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Returns the stored status of the material's category and id, or null when it has no row.
     */
    public static DownloadStatus queryStatus(Context context, Material material) {
        // Any row of the material matches, and the status of the first row returned is used.
        ArrayList<Material> list = query(context, MATERIAL, args(material.category, material.id), null);
        return list.isEmpty() ? null : list.get(0).status;
    }

    public static ArrayList<Material> queryCollects(Context context, int category) {
        return query(context, "category = ? and collect = 1", args(category), null);
    }

    /**
     * Chartlets marked for auto download that are not downloaded yet, one row per id.
     */
    public static List<Material> queryAutoDownloadStatus(Context context, int category) {
        // Grouping by id collapses a material's rows from several types into one result. In
        // SQLite, the other columns of a group are taken from one of its rows.
        return query(context, "category = ? and auto_down = 1 and status != ?",
                args(category, DownloadStatus.DOWNLOADED.value()), "id");
    }

    /**
     * Largest material id stored under the type, 0 when there is none.
     */
    public static int queryMaxId(Context context, int category, int typeId) {
        // Starting at 0 means an empty type, or one holding only negative ids, yields 0. For ids
        // 3, 7 and 5, the loop ends at 7.
        int maxId = 0;
        for (Material material : query(context, category, typeId)) {
            maxId = Math.max(maxId, material.id);
        }
        return maxId;
    }

    public static boolean isCollected(Context context, int category, int id) {
        // True when at least one row of this category and id, under any type, has collect set to
        // 1.
        return !query(context, MATERIAL + " and collect = 1", args(category, id), null).isEmpty();
    }

    /**
     * Saves status and collect flag on every row of the material; adds its row when it has none.
     */
    public static void updateStatusOrCollect(Context context, Material material) {
        ContentValues values = new ContentValues();
        // status must be non-null here, unlike in makeValue, which falls back to INIT.
        values.put("status", material.status.value());
        values.put("collect", material.collect);
        // The private update returns 0 both when no row matches and when it threw, so either case
        // falls back to inserting the full row under the material's own typeId. If that row
        // already exists, the insert is ignored.
        if (update(context, values, MATERIAL, args(material.category, material.id)) == 0) {
            insert(context, material);
        }
    }

    public static void updateAddTime(Context context, Material material) {
        ContentValues values = new ContentValues();
        values.put("add_time", material.addTime);
        // add_time is kept per listing, so only this type's row changes.
        update(context, values, ROW, rowArgs(material));
    }

    public static void updateShareStatus(Context context, Material material) {
        ContentValues values = new ContentValues();
        values.put("share_type", material.shareType);
        // Share type belongs to the material, so every row of this category and id is updated.
        update(context, values, MATERIAL, args(material.category, material.id));
    }

    /**
     * Marks an auto-downloaded chartlet downloaded, or failed so that it is queued again.
     */
    public static void updateAutoDownloadStatus(Context context, int id, boolean success) {
        ContentValues values = new ContentValues();
        values.put("status", (success ? DownloadStatus.DOWNLOADED : DownloadStatus.FAILED).value());
        // Category is fixed at 0, which Type lists as chartlet. Every row of that id in it is
        // updated.
        update(context, values, MATERIAL, args(0, id));
    }

    /**
     * Returns the number of changed rows, or 0 when the update threw.
     */
    private static int update(Context context, ContentValues values, String where, String[] whereArgs) {
        int rows = 0;
        SQLiteDatabase db = DatabaseHelper.get(context);
        try {
            rows = db.update("material", values, where, whereArgs);
        } catch (Exception e) {
            if (LogUtils.isDebug()) LogUtils.logException(e);
        } finally {
            DatabaseHelper.close(db);
        }
        return rows;
    }

    private static ArrayList<Material> query(Context context, String where, String[] whereArgs, String groupBy) {
        // A null column list selects every column, which parseCursor needs because it reads them
        // all. No ordering is requested, so callers that take the first row get whichever row
        // SQLite returns first.
        return DatabaseHelper.query(context, "material", null, where, whereArgs, groupBy, null, MaterialDao::parseCursor);
    }

    private static String[] rowArgs(Material material) {
        return args(material.category, material.typeId, material.id);
    }

    /**
     * Turns int keys into the string arguments SQLiteDatabase expects, keeping their order, which
     * must match the ? placeholders; args(2, 15) gives {"2", "15"}.
     */
    private static String[] args(int... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    private static ContentValues makeValue(Material material) {
        ContentValues values = new ContentValues();
        values.put("category", material.category);
        values.put("type_id", material.typeId);
        values.put("id", material.id);
        values.put("name", material.name);
        values.put("url", material.url);
        values.put("icon_url", material.iconUrl);
        values.put("bg_musics", GSON.toJson(material.bgMusics));
        values.put("music_tag", material.musicTag);
        // A material without a status is stored as INIT, so the column always holds a value for
        // parseCursor to map back.
        values.put("status", (material.status == null ? DownloadStatus.INIT : material.status).value());
        values.put("zip_level", material.zipLevel);
        values.put("update_time", material.updateTime);
        values.put("add_time", material.addTime);
        values.put("file_name", material.mFileName);
        values.put("collect", material.collect);
        values.put("auto_down", material.autoDown);
        values.put("share_type", material.shareType);
        return values;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter. The status int
     * is the one makeValue wrote through value().
     */
    private static Material parseCursor(Cursor cursor) {
        Material material = new Material();
        material.category = cursor.getInt(cursor.getColumnIndex("category"));
        material.typeId = cursor.getInt(cursor.getColumnIndex("type_id"));
        material.id = cursor.getInt(cursor.getColumnIndex("id"));
        material.name = cursor.getString(cursor.getColumnIndex("name"));
        material.url = cursor.getString(cursor.getColumnIndex("url"));
        material.iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
        // bg_musics holds the JSON that makeValue wrote, and it is read back as an array of
        // MateriaMusic.
        material.bgMusics = GSON.fromJson(cursor.getString(cursor.getColumnIndex("bg_musics")), MateriaMusic[].class);
        material.musicTag = cursor.getInt(cursor.getColumnIndex("music_tag"));
        material.status = DownloadStatus.valueOf(cursor.getInt(cursor.getColumnIndex("status")));
        material.zipLevel = cursor.getInt(cursor.getColumnIndex("zip_level"));
        material.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        material.addTime = cursor.getLong(cursor.getColumnIndex("add_time"));
        material.mFileName = cursor.getString(cursor.getColumnIndex("file_name"));
        material.collect = cursor.getInt(cursor.getColumnIndex("collect"));
        material.autoDown = cursor.getInt(cursor.getColumnIndex("auto_down"));
        material.shareType = cursor.getInt(cursor.getColumnIndex("share_type"));
        return material;
    }
}
