/*
 * Sets the form body and runs a RequestTask on a new thread per call.
 */
package com.zalvilor.ownadsdk.http;

import com.zalvilor.ownadsdk.http.task.RequestTask;
import com.zalvilor.ownadsdk.http.task.ResponseCallback;

/**
 * Form POST sent on a thread of its own.
 */
public class HttpPostRequest extends HttpRequest {

	public HttpPostRequest(String url) {
		super(url);
	}

	public void post(RequestParams params, ResponseCallback<byte[]> callback) {
		// A non-null body is what makes RequestTask send POST.
		body = params.builder.toString();
		new Thread(new RequestTask(this, callback)).start();
	}
}
