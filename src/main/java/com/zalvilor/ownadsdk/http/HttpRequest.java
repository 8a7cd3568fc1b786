/*
 * url is fixed at construction; body may be set later, as HttpPostRequest does.
 */
package com.zalvilor.ownadsdk.http;

/**
 * One request: GET of url, or POST of body when a body is set.
 */
public class HttpRequest {
	public final String url;
	public String body;

	public HttpRequest(String url) {
		this.url = url;
	}
}
