/*
 * Synchronous uploader: builds a JSON POST to BIConfig.getServerUrl with one shared OkHttpClient,
 * executes it and reports success as a boolean.
 */
package com.ralsadex.sdk.bi.net;

import com.ralsadex.sdk.bi.agent.BIConfig;
import com.ralsadex.sdk.bi.util.Logger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts an upload body to the server URL given to BIManager.init, on the calling thread.
 */
public class HttpSender {
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final OkHttpClient client = new OkHttpClient();

	/**
	 * @return true only when the server answered 2xx, i.e. it took the events
	 */
	public static boolean send(String json) {
		try {
			Request request = new Request.Builder().url(BIConfig.getServerUrl())
					.post(RequestBody.create(JSON, json)).build();
			// Blocks until the response arrives, so callers must be off the main thread.
			Response response = client.newCall(request).execute();
			Logger.info("send: http " + response.code());
			response.close();
			return response.isSuccessful();
		} catch (Exception e) {
			// Any failure, including a bad url or a network error, is logged and reported as
			// false.
			Logger.error("send: " + e);
			return false;
		}
	}
}
