/*
 * Stores material types in the material_type table, keyed by category and id. Each method opens a
 * database through DatabaseHelper, runs one statement or query, and closes it again, so no
 * connection is held between calls. Rows are built by makeValue and read back by parseCursor,
 * which depends on the table's column order. update_time is kept as a string of epoch milliseconds
 * and parsed back to a long.
 */
package com.zalvilor.android.hicamera.camera.mask.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.hicamera.camera.mask.data.model.Type;
import com.zalvilor.android.hicamera.db.DatabaseHelper;
import com.ralsadex.framework.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TypeDao {
    /**
     * Inserts one row per item with no transaction, so rows already written stay if a later one
     * fails. SQLiteDatabase.insert reports a rejected row by returning -1, which is not checked
     * here, while other exceptions end the loop and are logged in debug builds only.
     */
    public static void insert(Context context, ArrayList<Type> materialArray) {

        SQLiteDatabase db = DatabaseHelper.get(context);
        try {
            for(Type item : materialArray) {
                db.insert("material_type", null, makeValue(item));
            }
        }catch (Exception e){
            if (LogUtils.isDebug()) LogUtils.logException(e);
        }finally {
            DatabaseHelper.close(db);
        }

    }

    /**
     * Removes every type stored under the given category. Failures are logged in debug builds
     * only.
     */
    public static void delete(Context mContext, int category) {
        SQLiteDatabase db = DatabaseHelper.get(mContext);
        try {
            db.delete("material_type", "category = ?", new String[]{String.valueOf(category)});
        }catch (Exception e){
            if (LogUtils.isDebug()) LogUtils.logException(e);
        }
        DatabaseHelper.close(db);
    }

    /**
     * Sets update_time to the current time on the one row matching both the type's category and
     * id; if no row matches, nothing changes.
     */
    public static void updateAddTime(Context context, Type type){
        ContentValues values;
        SQLiteDatabase db = DatabaseHelper.get(context);
        values = new ContentValues();
        values.put("update_time", String.valueOf(System.currentTimeMillis()));
        db.update("material_type", values, "category = ? and id = ?", new String[]{String.valueOf(type.category), String.valueOf(type.id)});
        DatabaseHelper.close(db);
    }

    /**
     * Returns the category's types ordered by id, or an empty list when none match. It returns
     * null when the cursor is null or the query fails before the list is created. A failure while
     * reading rows returns the rows parsed so far.
     */
    public static List<Type> query(Context context, int category) {
        Cursor cursor = null;
        List<Type> resultList = null;
        SQLiteDatabase db = DatabaseHelper.get(context);
        try {
            cursor = db.query("material_type", null, "category = ?", new String[]{String.valueOf(category)}, null, null, "id ASC", null);
            if (cursor != null) {
                resultList = new ArrayList<Type>();
                while (cursor.moveToNext()) {
                    Type material = parseCursor(cursor);
                    resultList.add(material);
                }
            }
        } catch (Exception e) {
            if (LogUtils.isDebug()) LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseHelper.close(db);
        }
        return resultList;
    }

    public static boolean exist(Context context, Type material) {
        Cursor cursor = null;
        boolean isExist = false;
        SQLiteDatabase db = DatabaseHelper.get(context);
        try {
            cursor = db.query("material_type", null, "category = ? and id = ?", new String[]{String.valueOf(material.category), String.valueOf(material.id)}, null, null, null, null);
            if (cursor != null) {
                // Any matching row counts, so duplicate rows with the same category and id still
                // give true; a failed query leaves false.
                isExist = (cursor.getCount() > 0) ? true : false;
            }
        } catch (Exception e) {
            if (LogUtils.isDebug()) LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseHelper.close(db);
        }
        return isExist;
    }

    private static ContentValues makeValue(Type material) {
        ContentValues values = new ContentValues();
        values.put("category", material.category);
        values.put("id", material.id);
        values.put("name", material.name);
        values.put("icon_selected", material.clickIcon);
        values.put("icon_unselect", material.unClickIcon);
        // Stored as text, so 1500 ms becomes "1500", which parseCursor turns back into a long.
        values.put("update_time", String.valueOf(System.currentTimeMillis()));

        return values;
    }

    /**
     * Reads columns by position, so the table's columns must run category, id, name, selected
     * icon, unselected icon, update time, because query asks for all columns. A null or
     * non-numeric update time throws NumberFormatException, which query catches.
     */
    private static Type parseCursor(Cursor cursor) {
        Type type = new Type();
        type.category = cursor.getInt(0);
        type.id = cursor.getInt(1);
        type.name = cursor.getString(2);
        type.clickIcon = cursor.getString(3);
        type.unClickIcon =cursor.getString(4);
        type.updateTime = Long.valueOf(cursor.getString(5));
        return type;
    }
}
