/*
 * Plain result holder; RequestTask fills data only when code is 2.
 */
package com.zalvilor.ownadsdk.http;

/**
 * Outcome of one request. code is the status class of the answer (2 for 2xx, 5 for a server
 * error, ...), or 0 when no answer came.
 */
public class HttpResponse<T> {
	public T data;
	public int code;
}
