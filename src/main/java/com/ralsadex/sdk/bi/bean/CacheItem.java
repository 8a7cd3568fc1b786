/*
 * Immutable holder of one batch's key range, json body and limit flag; getTimestamp exposes endKey
 * and isValid exposes isMax.
 */
package com.ralsadex.sdk.bi.bean;

/**
 * One upload batch: the rows with id in (startKey, endKey] wrapped as upload json. isMax tells
 * that the batch hit its row or size limit, so more rows may follow.
 */
public class CacheItem {
	private long startKey;
	private long endKey;
	private String data;
	private boolean isMax;

	public CacheItem(long startKey, long endKey, String data, boolean isMax) {
		this.startKey = startKey;
		this.endKey = endKey;
		this.data = data;
		this.isMax = isMax;
	}

	public String getData() {
		return data;
	}

	/**
	 * The id of the last row in the batch.
	 */
	public long getTimestamp() {
		return endKey;
	}

	/**
	 * True while more rows may follow this batch.
	 */
	public boolean isValid() {
		return isMax;
	}
}
