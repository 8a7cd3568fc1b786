/*
 * Analytics event model: holds a schema id, its result fields and the creation time in millis, and
 * serializes them with toJson for the upload body.
 */
package com.ralsadex.sdk.bi.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 一条统计事件: the schemaId, the client time it was made and its result fields.
 */
public class BIRecord {
	private String schemaId;
	private long time;
	private List<ResultField> fields;

	public BIRecord(String schemaId, List<ResultField> fields) {
		this.schemaId = schemaId;
		this.fields = fields;
		// The time is fixed when the record is built, not when it is sent.
		this.time = System.currentTimeMillis();
	}

	/**
	 * One element of the upload's "d":{"et":[...]}: {"si": schemaId, "t": "millis", "r": [fields]}.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("si", schemaId);
			// Sent as a decimal string, not a JSON number.
			json.put("t", "" + time);
			JSONArray result = new JSONArray();
			if (fields != null) {
				for (ResultField field : fields) {
					result.put(field.toJson());
				}
			}
			json.put("r", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
