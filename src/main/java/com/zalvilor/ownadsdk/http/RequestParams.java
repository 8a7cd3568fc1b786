/*
 * Mutable and public; nothing here encodes values, so callers must URL-encode them.
 */
package com.zalvilor.ownadsdk.http;

/**
 * Form body, written by the caller as key=value pairs joined by '&'.
 */
public class RequestParams {
	public StringBuilder builder = new StringBuilder();
}
