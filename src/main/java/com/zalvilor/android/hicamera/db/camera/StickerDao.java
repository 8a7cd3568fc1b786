/*
 * DAO over the sticker table; in this file it only removes entries.
 */
package com.zalvilor.android.hicamera.db.camera;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralsadex.framework.log.LogUtils;
import com.zalvilor.android.hicamera.bean.StickerBean;
import com.zalvilor.android.hicamera.db.DatabaseHelper;

/**
 * Table sticker: the recently used stickers.
 */
public class StickerDao {

    public static void delete(Context context, StickerBean sticker) {
        SQLiteDatabase db = DatabaseHelper.get(context);
        try {
            // The table has no key, so every duplicate row of the pair is removed at once, and no
            // match deletes nothing. A null parentFile or fileName throws while binding; the error
            // is caught and logged.
            db.delete("sticker", "parent_file = ? and file_name = ?",
                    new String[]{sticker.parentFile, sticker.fileName});
        } catch (Exception e) {
            if (LogUtils.isDebug()) LogUtils.logException(e);
        } finally {
            DatabaseHelper.close(db);
        }
    }
}
