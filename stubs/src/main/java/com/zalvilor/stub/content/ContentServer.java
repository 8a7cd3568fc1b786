/*
 * Stand-in for the app's content server (not to be had): a local HTTP server on 127.0.0.1 at a
 * free port. While it runs, the system property BASE_URL_PROPERTY holds its base URL,
 * which the app's UrlProvider reads. It serves the files under its root at /files/; the other
 * endpoints are added with addHandler. Any other path P answers the data file P.json or P, taken
 * from the root first, else from the data files shipped beside this class (data/); a .json file
 * has {base} set to this server's base URL.
 */
package com.zalvilor.stub.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ContentServer {
    public static final String BASE_URL_PROPERTY = "hicamera.content.url";

    private final HttpServer server;
    private final File root;

    public ContentServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        addHandler("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(ContentServer.this.root,
                        exchange.getRequestURI().getPath().substring("/files/".length()));
                send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            }
        });
        addHandler("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = dataFile(exchange.getRequestURI().getPath());
                send(exchange, body != null ? 200 : 404, body != null ? body : new byte[0]);
            }
        });
    }

    /** The data file of this path (root first, then the shipped data/), or null. */
    private byte[] dataFile(String path) throws IOException {
        for (String name : new String[]{path + ".json", path}) {
            File file = new File(root, name);
            if (file.isFile()) {
                return withBase(name, Files.readAllBytes(file.toPath()));
            }
            InputStream in = ContentServer.class.getResourceAsStream("data" + name);
            if (in != null) {
                try (InputStream data = in) {
                    return withBase(name, data.readAllBytes());
                }
            }
        }
        return null;
    }

    private byte[] withBase(String name, byte[] data) {
        return name.endsWith(".json")
                ? new String(data, StandardCharsets.UTF_8).replace("{base}", getBaseUrl()).getBytes(StandardCharsets.UTF_8)
                : data;
    }

    public void addHandler(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    public String start() {
        server.start();
        String url = getBaseUrl();
        System.setProperty(BASE_URL_PROPERTY, url);
        return url;
    }

    public void stop() {
        System.clearProperty(BASE_URL_PROPERTY);
        server.stop(0);
    }

    /** Like "http://127.0.0.1:PORT/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Answers with this status and body. */
    public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Publishes a release whose APK is the file apkFile under the root: GET
     * /api/v1/appUpdate?versionCode=N then answers it to clients older than versionCode, and no
     * data to the others.
     */
    public void publishRelease(final int versionCode, String version, String description, String apkFile) throws Exception {
        final byte[] release = ("{\"code\":\"0\",\"data\":" + new JSONObject().put("version", version)
                .put("description", description).put("downloadUrl", getBaseUrl() + "files/" + apkFile) + "}").getBytes("UTF-8");
        addHandler("/api/v1/appUpdate", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = String.valueOf(exchange.getRequestURI().getQuery());
                int clientCode = Integer.parseInt(query.substring(query.indexOf('=') + 1));
                send(exchange, 200, clientCode < versionCode ? release : "{\"code\":\"0\"}".getBytes("UTF-8"));
            }
        });
    }
}
