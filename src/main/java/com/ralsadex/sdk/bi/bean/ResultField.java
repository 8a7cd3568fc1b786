/*
 * One key, value and type triple. toJson is package-private, so only classes in this package, such
 * as BIRecord, serialize it into the "r" array.
 */
package com.ralsadex.sdk.bi.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结果参数: key, value and its type, one entry of a BIRecord.
 */
public class ResultField {
	private String key;
	private String value;
	private BIResultType type;

	public ResultField(String key, String value, BIResultType type) {
		this.key = key;
		this.value = value;
		this.type = type;
	}

	/**
	 * {"k": key, "v": value, "ty": type name}; a null value is sent as "".
	 */
	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("k", key);
		json.put("v", value == null ? "" : value);
		// String.valueOf makes a null type the text "null" instead of failing.
		json.put("ty", String.valueOf(type));
		return json;
	}
}
