/*
 * Performs one blocking HTTP exchange on the thread that runs it and reports the result to one
 * callback method. A set body makes it a UTF-8 form POST, otherwise it is a GET, and only a 2xx
 * answer's body is read.
 */
package com.zalvilor.ownadsdk.http.task;

import com.zalvilor.ownadsdk.http.HttpRequest;
import com.zalvilor.ownadsdk.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one request and hands the answer's bytes to the callback: onSuccess for 2xx, else
 * onFailure.
 */
public class RequestTask implements Runnable {
	private HttpRequest request;
	private ResponseCallback<byte[]> callback;

	public RequestTask(HttpRequest request, ResponseCallback<byte[]> callback) {
		this.request = request;
		this.callback = callback;
	}

	@Override
	public void run() {
		HttpResponse<byte[]> response = new HttpResponse<byte[]>();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
			// Ten seconds each for connect and read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (request.body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(request.body.getBytes("UTF-8"));
				os.close();
			}
			// Integer division keeps the status class: 204 gives 2, 404 gives 4.
			response.code = conn.getResponseCode() / 100;
			if (response.code == 2) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = is.read(buffer)) != -1) {
					bos.write(buffer, 0, n);
				}
				is.close();
				response.data = bos.toByteArray();
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called outside the try, so an exception thrown by the callback is not caught here.
		if (response.code == 2) {
			callback.onSuccess(response);
		} else {
			callback.onFailure(response);
		}
	}
}
