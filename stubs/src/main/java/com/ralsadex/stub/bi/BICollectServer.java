// Stand-in for the BI collection server that com.ralsadex.sdk.bi.net.HttpSender posts to.
package com.ralsadex.stub.bi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A local HTTP server on 127.0.0.1 and a free port. It takes a POSTed body of the form
 * {"he": {header}, "d": {"et": [events, each with "si"]}}, keeps each event and the last header,
 * and answers 200 {"code":0,"count":N}; any other body is refused with 400 {"code":1,"error":...}.
 */
public class BICollectServer {
	private final HttpServer server;
	private final List<JSONObject> events = new ArrayList<>();
	private JSONObject header;

	public BICollectServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The URL to pass to BIManager.init. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/bi/upload";
	}

	/** The events received so far, oldest first. */
	public synchronized List<JSONObject> events() {
		return new ArrayList<>(events);
	}

	/** The "he" header of the last accepted upload, or null. */
	public synchronized JSONObject header() {
		return header;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status;
		JSONObject answer = new JSONObject();
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				throw new IllegalArgumentException("POST only");
			}
			JSONObject body = new JSONObject(read(exchange.getRequestBody()));
			JSONObject he = body.getJSONObject("he");
			JSONArray et = body.getJSONObject("d").getJSONArray("et");
			List<JSONObject> got = new ArrayList<>();
			for (int i = 0; i < et.length(); i++) {
				JSONObject event = et.getJSONObject(i);
				event.getString("si");
				got.add(event);
			}
			synchronized (this) {
				events.addAll(got);
				header = he;
			}
			status = 200;
			answer.put("code", 0).put("count", got.size());
		} catch (Exception e) {
			status = 400;
			try {
				answer.put("code", 1).put("error", String.valueOf(e.getMessage()));
			} catch (Exception ignored) {
			}
		}
		byte[] out = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; ) {
			buf.write(b, 0, n);
		}
		return buf.toString("UTF-8");
	}
}
