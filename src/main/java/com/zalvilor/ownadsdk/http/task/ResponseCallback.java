/*
 * onFailure takes a raw HttpResponse whose data may be null.
 */
package com.zalvilor.ownadsdk.http.task;

import com.zalvilor.ownadsdk.http.HttpResponse;

/**
 * Outcome of a RequestTask, called on the request's thread.
 */
public interface ResponseCallback<T> {
	void onSuccess(HttpResponse<T> response);

	void onFailure(HttpResponse response);
}
