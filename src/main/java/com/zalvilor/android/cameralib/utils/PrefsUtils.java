/*
 * Wraps one SharedPreferences file for the camera library; getPrefs creates it lazily on first use
 * and caches it in a static field, so every reader and writer shares it. Simple typed getters and
 * setters go straight to it, and the numbered and unnumbered variants delegate to each other.
 * Lists are stored as strings: filter items as names joined by "#", resolved back through
 * FilterModelUtils.findFilterItem, and string lists and material items as JSON arrays. Writers use
 * apply, so the in-memory value changes at once while the disk write happens in the background.
 */
package com.zalvilor.android.cameralib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zalvilor.android.cameralib.FilterItem;
import com.zalvilor.android.cameralib.MaterialItemData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefsUtils {
    private static String PREFS_NAME = "hiCamera_data";
    private static SharedPreferences prefs;
    private static boolean debugLogging = false;

    /**
     * The context is used only on the first call, and the application context is taken so the
     * cached instance holds no activity. Mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences getPrefs(final Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
        }
        return prefs;
    }

    public static String getString3(Context context, final String key, final String def) {
        return getPrefs(context).getString(key, def);
    }

    public static void putString2(Context context, final String key, final String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static int getInt2(Context context, final String key, final int def) {
        return getPrefs(context).getInt(key, def);
    }

    /**
     * The unnumbered methods only delegate to their numbered counterparts, so both names read and
     * write the same keys.
     */
    public static String getString(Context context, final String key, final String def) {
        return getString3(context, key, def);
    }

    public static void putString(Context context, final String key, final String value) {
        putString2(context, key, value);
    }

    public static int getInt(Context context, final String key, final int def) {
        return getInt2(context, key, def);
    }

    public static long getLong(Context context, final String key, final long def) {
        return getLong2(context, key, def);
    }

    public static Boolean getBoolean(Context context, final String key, final Boolean def) {
        return getBoolean2(context, key, def);
    }

    public static void putInt(Context context, final String key, final int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static long getLong2(Context context, final String key, final long def) {
        return getPrefs(context).getLong(key, def);
    }

    public static void putLong(Context context, final String key, final long value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static Boolean getBoolean2(Context context, final String key, final Boolean def) {
        return getPrefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, final String key, final Boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static float getFloat2(Context context, final String key, final float def) {
        return getPrefs(context).getFloat(key, def);
    }

    public static void putFloat(Context context, final String key, final float value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * Writes each item's modelName, or its FilterType name when modelName is null, joined by "#":
     * a C7 item followed by a NUM9 item gives "filter_style_c7.model#NUM9". A null list writes
     * nothing and leaves the old value.
     */
    public static void putFilterItems(Context context, final String key, List<FilterItem> items) {
        if (items != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    builder.append("#");
                }
                if (items.get(i).modelName != null) {
                    builder.append(items.get(i).modelName);
                }else{
                    builder.append(items.get(i).filterType.name());
                }
            }
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putString(key, builder.toString());
            editor.apply();
        }
    }

    /**
     * Returns null, not an empty list, when the key is missing or empty. Each name is resolved
     * against the list from the latest FilterModelUtils.loadFilterItems call, so a name not found
     * there, or any name before that call, adds a null entry in its place.
     */
    public static List<FilterItem> getFilterItems(Context context, final String key) {
        List<FilterItem> items = new ArrayList<FilterItem>();
        String def = "";
        String data = getPrefs(context).getString(key, def);
        if (!TextUtils.isEmpty(data)) {
            String[] names = data.split("#");
            for (int i = 0; i < names.length; i++) {
                FilterItem item = FilterModelUtils.findFilterItem(names[i]);
                items.add(item);
            }
        } else {
            items = null;
        }
        return items;
    }

    public static void putStringList(Context context, final String key, final List<String> values) {
        // Stored as a JSON array; getStringList reads it back with JSONArray.
        getPrefs(context).edit().putString(key, new JSONArray(values).toString()).apply();
    }

    /**
     * Stores whatever items.toString() produces; getMaterialItems can read it back only if that
     * text is a JSON array of objects with the id, fragmentNum, materialName and coverImgUrl keys.
     */
    public static void putMaterialItems(Context context, final String key, final ArrayList<MaterialItemData> items) {
        getPrefs(context).edit().putString(key, items.toString()).apply();
    }

    /**
     * Returns an empty list, not null, when the key is missing or when its text is not a JSON
     * array.
     */
    public static ArrayList<String> getStringList(Context context, final String key) {
        String data = getPrefs(context).getString(key, null);
        ArrayList<String> result = new ArrayList<>();
        if (data != null) {
            try {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    result.add((String) array.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static ArrayList<MaterialItemData> getMaterialItems(Context context, final String key) {
        String data = getPrefs(context).getString(key, null);
        ArrayList<MaterialItemData> result = new ArrayList<>();
        if (data != null) {
            try {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // The opt readers tolerate missing keys: a missing id or fragmentNum becomes
                    // 0, and a missing name or URL becomes an empty string.
                    result.add(new MaterialItemData(
                            object.optInt(KEY_ID),
                            object.optInt(KEY_FRAGMENT_NUM),
                            object.optString(KEY_MATERIAL_NAME),
                            object.optString(KEY_COVER_IMG_URL)
                            ));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Uses the asynchronous apply on API 9 (GINGERBREAD) and later, and the synchronous commit
     * below that; the writers in this class call apply directly instead.
     */
    @SuppressLint("NewApi")
    public static void applyEditor(SharedPreferences.Editor editor) {
        if (debugLogging) {
            Log.d("show", "SDK_INT  = " + Build.VERSION.SDK_INT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    /**
     * JSON keys read by getMaterialItems; they must match the fields in the stored material item
     * objects.
     */
    private static final String KEY_MATERIAL_NAME = "materialName";
    private static final String KEY_FRAGMENT_NUM = "fragmentNum";
    private static final String KEY_COVER_IMG_URL = "coverImgUrl";
    private static final String KEY_ID = "id";
}
