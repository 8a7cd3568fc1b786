/*
 * Queries the launcher's favorites content provider for rows whose title and intent both match.
 * Any matching row means the shortcut exists.
 */
package com.zalvilor.android.cameralib.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/** Asks the launcher whether it already holds a shortcut with this title and intent. */
public class ShortcutExistsChecker {
    private static final Uri FAVORITES = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");

    public static boolean exists(Context context, String title, Intent intent) {
        Cursor cursor = null;
        try {
            // The intent is compared in its toUri(0) string form, so only the exact same stored
            // text matches.
            cursor = context.getContentResolver().query(FAVORITES, new String[]{"title"},
                    "title=? and intent=?", new String[]{title, intent.toUri(0)}, null);
            // A null cursor, meaning the provider returned nothing, counts as absent, and the
            // finally block always closes a cursor that was opened.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            // No launcher provider to ask: treat the shortcut as missing.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
