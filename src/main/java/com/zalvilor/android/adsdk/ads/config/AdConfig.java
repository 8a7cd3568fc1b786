/*
 * Parses the static configJson again on every call, so a change to it applies from the next load.
 * getPlatforms turns a unit's platform array into string maps. toBundle copies such a map into the
 * Bundle that adapters take as server parameters.
 */
package com.zalvilor.android.adsdk.ads.config;

import android.os.Bundle;

import com.zalvilor.android.adsdk.ads.mediator.common.MediatorUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The mediation config: {"unitId": {"requestMode": 1|2, "platforms": [{"platform": "ADMOB", key:
 * value...}...]}}; a unit's value may also be that object as a JSON string. Each platform entry's
 * other keys are the adapter's server parameters ("ad_unit", "placementId", "placementid").
 */
public class AdConfig {
    /**
     * Must be set before any load; if it is null or not valid JSON, every unit has no platforms
     * and every load fails.
     */
    public static String configJson;

    /** The unit's platforms in order, each as its parameters (with "platform"); empty if none. */
    public static List<Map<String, Object>> getPlatforms(String unitId) {
        List<Map<String, Object>> platforms = new ArrayList<>();
        // getValue returns a nested object as its JSON text, so both the object form and the
        // string form of a unit parse the same way here.
        JSONObject unit = MediatorUtils.toJsonObject(MediatorUtils.getValue(MediatorUtils.toJsonObject(configJson), unitId));
        JSONArray array = unit == null ? null : unit.optJSONArray("platforms");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject platform = array.optJSONObject(i);
            Map<String, Object> params = new HashMap<>();
            for (Iterator<String> keys = platform.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString stores every value as text, e.g. a numeric id 123 arrives as "123",
                // and the "platform" key is kept among the parameters.
                params.put(key, platform.optString(key));
            }
            platforms.add(params);
        }
        return platforms;
    }

    public static Bundle toBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // String.valueOf turns a null value into the text "null" instead of skipping the key.
            bundle.putString(e.getKey(), String.valueOf(e.getValue()));
        }
        return bundle;
    }
}
