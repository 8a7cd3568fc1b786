/*
 * Keeps one upload mode and one last-upload date per schema id in the upMode table. setUploadMode
 * inserts a schema's mode or updates it. getSchemaIdsByMode picks the schemas due for upload in a
 * mode; for once-a-day modes a schema is due only if its stored date is not today.
 * updateUploadDate stamps today's date after an upload. All access locks the same EventDbHelper
 * instance as EventDao.
 */
package com.ralsadex.sdk.bi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralsadex.sdk.bi.agent.BIConfig;
import com.ralsadex.sdk.bi.agent.Defaults;
import com.ralsadex.sdk.bi.agent.UploadMode;
import com.ralsadex.sdk.bi.util.DateUtil;
import com.ralsadex.sdk.bi.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class UploadModeDao {

    /**
     * Inserts when getUploadMode finds nothing and updates only when the stored mode differs. When
     * the mode is already equal it writes nothing.
     */
    public static void setUploadMode(String schemaId, UploadMode uploadMode) {
        UploadMode mode = getUploadMode(schemaId);
        if(null == mode)
            insertUploadMode(schemaId, uploadMode);
        else if(mode != uploadMode)
            updateUploadMode(schemaId, uploadMode);
    }

    /**
     * Changes the mode of every existing row but adds none, so a schema that was never set still
     * has no entry.
     */
    public static void setAllUploadModes(UploadMode uploadMode){
        Logger.info("set all upload mode, uploadMode=" + uploadMode.toString());
        synchronized (EventDbHelper.getInstance(BIConfig.getContext())) {
            try {
                String sql = "update upMode set mode= '"+uploadMode.toString()+"'";
                EventDbHelper.getInstance(BIConfig.getContext()).getWritableDatabase().execSQL(sql);
            } catch (Throwable e) {}
        }
    }

    private static void insertUploadMode(String schemaId, UploadMode uploadMode){
        ContentValues values = new ContentValues();
        values.put("schemaId", schemaId);
        values.put("mode", uploadMode.toString());
        // An empty date never equals today, so a new once-a-day schema counts as due on its first
        // check.
        values.put("uploadDate", "");
        synchronized (EventDbHelper.getInstance(BIConfig.getContext())) {
            try {
                long iresult = EventDbHelper.getInstance(BIConfig.getContext()).getWritableDatabase().insert("upMode", null, values);
                if (iresult != -1) {
                    Logger.info("set upload mode success, schemaId:" + schemaId + "  uploadMode:" + uploadMode.toString());
                } else {
                    Logger.error("set upload mode fail: insert to db fail");
                }
            } catch (Throwable e) {
            }
        }
    }

    private static void updateUploadMode(String schemaId, UploadMode uploadMode) {
        ContentValues values = new ContentValues();
        values.put("schemaId", schemaId);
        values.put("mode", uploadMode.toString());
        synchronized (EventDbHelper.getInstance(BIConfig.getContext())) {
            try {
                int iresult = EventDbHelper.getInstance(BIConfig.getContext()).getWritableDatabase().update("upMode", values, "schemaId=?", new String[]{schemaId});
                // Success means exactly one row changed; uploadDate is left as it was.
                if (iresult == 1) {
                    Logger.info("set upload mode success, schemaId:" + schemaId + "  uploadMode:" + uploadMode.toString());
                } else {
                    Logger.error("set upload mode fail: update to db fail");
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 获取上报模式
     *
     * @return UploadMode
     */
    public static UploadMode getUploadMode(String schemaId) {
        // The empty default sends a missing row to the null return below. Null also comes back for
        // a query error or for a stored name that is not an UploadMode constant.
        String mode = "";
        Cursor c = null;
        synchronized (EventDbHelper.getInstance(BIConfig.getContext())) {
            try {
                c = EventDbHelper.getInstance(BIConfig.getContext()).getWritableDatabase().query("upMode", new String[]{"mode"},
                        "schemaId=?", new String[]{schemaId}, null, null, null);
                if (null != c && c.getCount() > 0) {
                    c.moveToFirst();
                    mode = c.getString(c.getColumnIndex("mode"));
                }
            } catch (Throwable e) {
                return null;
            } finally {
                if (c != null)
                    c.close();
            }
        }
        if (!TextUtils.isEmpty(mode)) {
            try {
                return UploadMode.valueOf(mode);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static UploadMode getCommonUploadMode(){
        // A missing or unreadable common entry falls back to Defaults.defaultUploadMode.
        UploadMode res = getUploadMode("TCL_BI_COMMON_SCHEMA_ID");
        if (null == res)
            res = Defaults.defaultUploadMode;
        return res;
    }

    public static List<String> getSchemaIdsByMode(UploadMode mode) {
        Cursor cursor = null;
        //查询某种模式下的schemaId
        List<String> schemaIds = new ArrayList<>();
        synchronized (EventDbHelper.getInstance(BIConfig.getContext())) {
            try {
                String selection = "mode = ?";
                // For ONCE_A_DAY on day D the clause becomes mode = ? and uploadDate <> 'D'. This
                // drops schemas that updateUploadDate has already stamped with D.
                if (mode == UploadMode.ONCE_A_DAY_WIFI || mode == UploadMode.ONCE_A_DAY) { //一天一次模式
                    selection += " and uploadDate <> '" + DateUtil.today() + "'"; //上报日期不等于当天，则可以上报
                }
                cursor = EventDbHelper.getInstance(BIConfig.getContext()).getWritableDatabase().query("upMode", new String[]{"schemaId"},
                        selection, new String[]{mode.toString()}, null, null, null);
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The do-while is entered only when getCount() > 0, so the first row exists.
                    // On a query error the list comes back empty.
                    do {
                        schemaIds.add(cursor.getString(cursor.getColumnIndex("schemaId")));
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }
            } catch (Throwable e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return schemaIds;
    }

    public static void updateUploadDate(List<String> schemaIds){
        if (null == schemaIds || schemaIds.size() <= 0) {
            return;
        }
        StringBuilder schemaCond =  new StringBuilder("(");
        for (int i = 0; i < schemaIds.size(); i++) {
            if (i != 0)
                schemaCond.append(",");
            schemaCond.append("?");
        }
        schemaCond.append(")");
        synchronized (EventDbHelper.getInstance(BIConfig.getContext())) {
            try {
                // Schema ids are bound to the IN placeholders in list order. Once stamped, these
                // schemas drop out of once-a-day selection until DateUtil.today() changes.
                String sql = "update upMode set uploadDate= '"+DateUtil.today()+"'"+ " where schemaId IN "+schemaCond.toString();
                EventDbHelper.getInstance(BIConfig.getContext()).getWritableDatabase().execSQL(sql, schemaIds.toArray());
            } catch (Throwable e) {}
        }
    }
}
