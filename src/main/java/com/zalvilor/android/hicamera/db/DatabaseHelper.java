/*
 * Single shared SQLiteOpenHelper with a reference count. get builds the helper lazily on the
 * application context and counts one holder; close removes a holder and closes the helper at zero;
 * query wraps both around one cursor read. Every get must be matched by exactly one close, or the
 * database stays open or closes under another holder. onCreate defines every table the DAOs use.
 */
package com.zalvilor.android.hicamera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsadex.framework.log.LogUtils;

import java.util.ArrayList;

/**
 * The app's database. DAOs call get before each operation and close after it; the database is
 * closed only when the last holder closes it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "hicamera.db";
    private static final int VERSION = 1;

    private static DatabaseHelper helper;
    /**
     * Number of get calls not yet matched by close; both methods are synchronized on the class, so
     * the count is never updated concurrently.
     */
    private static int holders;

    private DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    public static synchronized SQLiteDatabase get(Context context) {
        if (helper == null) {
            // The application context keeps the static helper from holding on to an Activity.
            helper = new DatabaseHelper(context.getApplicationContext());
        }
        holders++;
        return helper.getWritableDatabase();
    }

    public static synchronized void close(SQLiteDatabase db) {
        // The holders > 0 guard turns a close without a get into a no-op instead of a negative
        // count. For example, two gets then two closes: 2 becomes 1 and the database stays open,
        // then 1 becomes 0, the helper closes and is dropped, and the next get rebuilds it.
        if (holders > 0 && --holders == 0) {
            helper.close();
            helper = null;
        }
    }

    /** Reads one row of a query. */
    public interface RowReader<T> {
        T read(Cursor cursor);
    }

    /**
     * Runs the query and reads every row. Never null: a failed query gives the rows read before
     * the failure.
     */
    public static <T> ArrayList<T> query(Context context, String table, String[] columns, String where,
                                         String[] whereArgs, String groupBy, String orderBy, RowReader<T> reader) {
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = null;
        // get is called before try so the close in finally always pairs with it, even when the
        // query throws.
        SQLiteDatabase db = get(context);
        try {
            // No having clause is passed; null columns selects every column.
            cursor = db.query(table, columns, where, whereArgs, groupBy, null, orderBy);
            while (cursor.moveToNext()) {
                list.add(reader.read(cursor));
            }
        } catch (Exception e) {
            if (LogUtils.isDebug()) LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close(db);
        }
        return list;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TypeDao reads material_type by column index, in this order.
        db.execSQL("CREATE TABLE material_type (category INTEGER, id INTEGER, name TEXT,"
                + " icon_selected TEXT, icon_unselect TEXT, update_time TEXT)");
        // The composite key lets the same material id appear under different types and categories.
        db.execSQL("CREATE TABLE material (category INTEGER, type_id INTEGER, id INTEGER,"
                + " name TEXT, url TEXT, icon_url TEXT, bg_musics TEXT, music_tag INTEGER,"
                + " status INTEGER, zip_level INTEGER, update_time INTEGER, add_time INTEGER,"
                + " file_name TEXT, collect INTEGER, auto_down INTEGER, share_type INTEGER,"
                + " PRIMARY KEY (category, type_id, id))");
        // img is the key, and both flags default to 0, so a newly inserted play counts as not
        // downloaded.
        db.execSQL("CREATE TABLE home_play (img TEXT PRIMARY KEY, type_id TEXT, sort INTEGER,"
                + " file_path TEXT, language TEXT, material TEXT, img_exist INTEGER DEFAULT 0,"
                + " zip_exist INTEGER DEFAULT 0)");
        // type as primary key lets FilterDao's replace-on-conflict keep exactly one row per
        // filter.
        db.execSQL("CREATE TABLE filter (type TEXT PRIMARY KEY, progress INTEGER)");
        db.execSQL("CREATE TABLE sticker (parent_file TEXT, file_name TEXT)");
    }

    /**
     * Does nothing, so raising VERSION alone leaves the tables of an existing database as they
     * are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
