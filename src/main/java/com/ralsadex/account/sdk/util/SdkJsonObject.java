/*
 * Thin JSONObject subclass whose only constructor parses a JSON string, throwing JSONException on
 * malformed input.
 */
package com.ralsadex.account.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object parsed from the strings the login pages and providers hand over.
 */
public class SdkJsonObject extends JSONObject {

    public SdkJsonObject(String json) throws JSONException {
        super(json);
    }
}
