/*
 * Stores analytics events as rows of one SQLite table and reads them back in upload-ready form.
 * Every method locks the shared EventDbHelper instance, which is also the lock UploadModeDao
 * takes, so database work in these classes runs one call at a time. queryBatch merges rows with
 * ids above a start key into one JSON body and returns the last id it read. deleteRange then
 * removes rows over the same exclusive-start, inclusive-end id range.
 */
package com.ralsadex.sdk.bi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralsadex.sdk.bi.agent.BIConfig;
import com.ralsadex.sdk.bi.bean.CacheItem;
import com.ralsadex.sdk.bi.bean.EventRecord;
import com.ralsadex.sdk.bi.device.DeviceInfo;
import com.ralsadex.sdk.bi.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDao {

    /**
     * Puts the record's category in the schemaId column and its action in the json column. Returns
     * the new row id, or -1 when the record is null or the insert throws.
     */
    public static long insert2(EventRecord data) {
        long id = -1;
        if (data != null) {
            ContentValues values = new ContentValues();
            values.put("schemaId", data.getCategory());
            values.put("json", data.getAction());
            synchronized (EventDbHelper.getInstance(BIConfig.getContext())) {
                try {
                    id = EventDbHelper.getInstance(BIConfig.getContext()).getWritableDatabase().insert("repoEvent", null, values);
                } catch (Throwable e) {
                }
            }
        }
        return id;
    }

    /**
     * Returns null for a null or empty schema list, when no row matches, when a row fails to parse
     * or when the query throws. Otherwise it returns a CacheItem built from startKey, the last id
     * read and the merged body.
     */
    public static CacheItem queryBatch(long startKey, int maxNum, List<String> schemaIds){
        if (null == schemaIds || schemaIds.size() <= 0)
            return null;
        StringBuilder schemaCond =  new StringBuilder("(");
        String[] args = new String[schemaIds.size() + 1];
        // Placeholders are built in step with args. For schemaIds [a, b] the clause is id>? and
        // schemaId IN (?,?), with args [startKey, a, b].
        args[0] = startKey + "";
        for (int i = 0; i < schemaIds.size(); i++) {
            if (i != 0)
                schemaCond.append(",");
            schemaCond.append("?");
            args[i + 1] = schemaIds.get(i);
        }
        schemaCond.append(")");
        CacheItem cache = null;
        List<String> originList = new ArrayList<>();
        int totalSize = 0; //限定一次上报正文的字节数为200k
        synchronized (EventDbHelper.getInstance(BIConfig.getContext())) {
            Cursor c = null;
            try {
                c = EventDbHelper.getInstance(BIConfig.getContext()).getWritableDatabase().query("repoEvent", null,
                        "id>? and schemaId IN " + schemaCond.toString(),
                        args, null, null, "id ASC", "0," + maxNum);
                long keyEnd;
                boolean isMax = false;
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    while (true){
                        String json = c.getString(c.getColumnIndex("json"));
                        originList.add(json);
                        // The cursor moves on before the size check. After either break it sits
                        // one past the last row added, and moveToPrevious below steps back onto
                        // that row.
                        c.moveToNext();
                        try {
                            totalSize += json.getBytes("utf-8").length;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            totalSize += json.length();
                        }
                        // The row that crosses 200 KiB is counted before this check, so it is
                        // still included. With rows of 150 KiB and 100 KiB, both are taken and the
                        // batch stops at 250 KiB. Only the raw row bytes count here, not the
                        // device header.
                        if (totalSize > 200*1024){  //控制一次上报的报文大小
                            isMax = true;
                            break;
                        }
                        if (c.isAfterLast()){
                            break;
                        }
                    }
                    c.moveToPrevious();
                    keyEnd = c.getLong(c.getColumnIndex("id"));
                    // isMax marks a batch that was cut short by size or by maxNum, so more rows
                    // may remain after keyEnd.
                    if (originList.size() >= maxNum) {
                        isMax = true;
                    }

                    Logger.info("uploadAllEvent: find num:"+ originList.size() + " , from " + startKey + " to " + keyEnd);
                    // The body is {"he": device info, "d": {"et": [event, ...]}}, with each stored
                    // string parsed back into an object. One unparsable row drops the whole batch.
                    JSONObject root = new JSONObject();
                    try {
                        root.put("he", DeviceInfo.getInstance().getDeviceInfo());
                        JSONObject events2 = new JSONObject();
                        JSONArray et = new JSONArray();
                        for (String json : originList) {
                            et.put(new JSONObject(json));
                        }
                        events2.put("et", et);
                        root.put("d", events2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null; //json合并有问题都认为没查到
                    }
                    cache = new CacheItem(startKey, keyEnd, root.toString(), isMax);
                }else{
                    Logger.info("uploadAllEvent: find num:" + 0);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally{
                if (c != null)
                    c.close();
            }
        }
        return cache;
    }

    /**
     * Deletes rows with startKey < id <= endKey whose schemaId is in the list, the same range
     * queryBatch reads. Returns -1 for a null or empty list, 0 if the delete throws, and otherwise
     * the number of rows removed.
     */
    public static int deleteRange(long startKey, long endKey, List<String> schemaIds) {
        if (null == schemaIds || schemaIds.size() <= 0)
            return -1;
        StringBuilder schemaCond =  new StringBuilder("(");
        String[] args = new String[schemaIds.size() + 2];
        args[0] = startKey + "";
        args[1] = endKey + "";
        for (int i = 0; i < schemaIds.size(); i++) {
            if (i != 0)
                schemaCond.append(",");
            schemaCond.append("?");
            args[i + 2] = schemaIds.get(i);
        }
        schemaCond.append(")");
        int iresult = 0;
        synchronized (EventDbHelper.getInstance(BIConfig.getContext())) {
            try {
                iresult = EventDbHelper.getInstance(BIConfig.getContext()).getWritableDatabase().delete("repoEvent", "id>? and id<=? and schemaId IN " + schemaCond.toString(),
                        args);
            } catch (Throwable e) {}
        }
        return iresult;
    }

    /**
     * Wraps a single row in the same he/d/et body as queryBatch. Returns null when the row is
     * missing, its json is empty, it fails to parse or the query throws.
     */
    public static String getEventJson(long key){
        String eventJson = null;
        Cursor c = null;
        synchronized (EventDbHelper.getInstance(BIConfig.getContext())) {
            try {
                c = EventDbHelper.getInstance(BIConfig.getContext()).getWritableDatabase().query("repoEvent", new String[]{"json"},
                        "id=?", new String[]{key + ""}, null, null, null);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    eventJson = c.getString(c.getColumnIndex("json"));
                }
                if (TextUtils.isEmpty(eventJson)){
                    return null;
                }
                //合并成可直接上传的json
                JSONObject root = new JSONObject();
                try {
                    root.put("he", DeviceInfo.getInstance().getDeviceInfo());
                    JSONObject events2 = new JSONObject();
                    JSONArray et = new JSONArray();
                    et.put(new JSONObject(eventJson));
                    events2.put("et", et);
                    root.put("d", events2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
                eventJson = root.toString();
            } catch (Throwable e) {
                return null;
            } finally {
                if (c != null)
                    c.close();
            }
        }
        return eventJson;
    }

    /**
     *
     * 根据key删除事件
     *
     */
    public static int deleteById(long delKey) {
        // Returns the number of rows removed, which is 0 both when no row has this id and when the
        // delete throws.
        int iresult = 0;
        synchronized (EventDbHelper.getInstance(BIConfig.getContext())) {
            try {
                iresult = EventDbHelper.getInstance(BIConfig.getContext()).getWritableDatabase().delete("repoEvent", "id=?",
                        new String[]{delKey + ""});
            } catch (Throwable e) {
            }
        }
        return iresult;
    }
}
