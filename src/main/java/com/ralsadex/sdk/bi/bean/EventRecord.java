/*
 * Holder for a stored event whose timestamp stays zero until setTimestamp records the row id after
 * insertion.
 */
package com.ralsadex.sdk.bi.bean;

/**
 * A stored event: category is the schemaId, action the event json, and timestamp the database
 * row id once the event is inserted.
 */
public class EventRecord {
	private String category;
	private String action;
	private long timestamp;

	public EventRecord(String category, String action) {
		this.category = category;
		this.action = action;
	}

	public String getCategory() {
		return category;
	}

	public String getAction() {
		return action;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
