/*
 * DAO that stores and reads the intensity of each filter in the filter table. Each call opens and
 * closes the shared database through DatabaseHelper.
 */
package com.zalvilor.android.hicamera.db.camera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsadex.framework.log.LogUtils;
import com.zalvilor.android.hicamera.bean.FilterBean;
import com.zalvilor.android.hicamera.db.DatabaseHelper;

import java.util.List;

/**
 * Table filter: the intensity last set for each filter.
 */
public class FilterDao {

    /**
     * Stores the bean's progress under its type, replacing the one stored before.
     */
    public static void insert(Context context, FilterBean bean) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        try {
            ContentValues values = new ContentValues();
            values.put("type", bean.type);
            values.put("progress", bean.progress);
            // CONFLICT_REPLACE on the type key removes any earlier row for that type. For example,
            // storing warm with 40 and then warm with 70 leaves one row holding 70.
            db.insertWithOnConflict("filter", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            if (LogUtils.isDebug()) LogUtils.logException(e);
        } finally {
            DatabaseHelper.close(db);
        }
    }

    /**
     * Returns the stored intensity of the filter, or null when none is stored.
     */
    public static FilterBean queryAllProgressInfo(Context context, String type) {
        // type is the primary key, so at most one row comes back. A failed query also gives an
        // empty list, and so null.
        List<FilterBean> list = DatabaseHelper.query(context, "filter", new String[]{"type", "progress"},
                "type = ?", new String[]{type}, null, null, FilterDao::parseCursor);
        return list.isEmpty() ? null : list.get(0);
    }

    private static FilterBean parseCursor(Cursor cursor) {
        FilterBean bean = new FilterBean();
        // Indexes 0 and 1 follow the order of the columns array passed to the query.
        bean.type = cursor.getString(0);
        bean.progress = cursor.getInt(1);
        return bean;
    }
}
