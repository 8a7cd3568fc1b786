/*
 * Every helper accepts a null JSONObject, so calls can be chained without null checks, as AdConfig
 * does.
 */
package com.zalvilor.android.adsdk.ads.mediator.common;

import org.json.JSONObject;

/**
 * JSON reads that give null or 0 instead of throwing on a missing value or bad text.
 */
public class MediatorUtils {
    public static JSONObject toJsonObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /** The value as text; a nested object comes back as its JSON text. */
    public static String getValue(JSONObject object, String key) {
        return object == null || !object.has(key) ? null : object.opt(key).toString();
    }

    public static int getInt(JSONObject object, String key) {
        // optInt gives 0 for a key that is missing or not numeric, the same as for a null object.
        return object == null ? 0 : object.optInt(key);
    }
}
