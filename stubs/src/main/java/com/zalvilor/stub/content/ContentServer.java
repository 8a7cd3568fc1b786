/*
 * Stand-in for the app's content server (not to be had): a local HTTP server on 127.0.0.1 at a
 * free port. While it runs, the system property BASE_URL_PROPERTY holds its base URL,
 * which the app's UrlProvider reads. It serves the files under its root at /files/; the other
 * endpoints are added with addHandler. Any other path P answers the data file P.json or P, taken
 * from the root first, else from the data files shipped beside this class (data/); a .json file
 * has {base} set to this server's base URL. Material endpoints: /materials/ID.zip packs the data
 * folder materials/ID, ?typeId=N on a material list answers its type/N file, and the chartlet
 * red dots are worked out from the posted newest ids.
 */
package com.zalvilor.stub.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
        addHandler("/materials/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = path.endsWith(".zip") ? zipFolder(path.substring(0, path.length() - 4)) : dataFile(path);
                send(exchange, body != null ? 200 : 404, body != null ? body : new byte[0]);
            }
        });
        HttpHandler materials = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                String path = exchange.getRequestURI().getPath();
                byte[] body = dataFile(query != null && query.startsWith("typeId=")
                        ? path + "/type/" + query.substring("typeId=".length()) : path);
                send(exchange, body != null ? 200 : 404, body != null ? body : new byte[0]);
            }
        };
        addHandler("/api/v1/chartlet/material", materials);
        addHandler("/api/v1/frame/material", materials);
        addHandler("/api/v1/chartlet/type/redDot", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(exchange, 200, redDots(posted).getBytes(StandardCharsets.UTF_8));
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

    /**
     * The files of the data folder at this path (root first, then the shipped data/) as a zip, or
     * null when there is no such folder.
     */
    private byte[] zipFolder(String path) throws IOException {
        File folder = new File(root, path);
        if (!folder.isDirectory()) {
            URL url = ContentServer.class.getResource("data" + path);
            if (url == null || !"file".equals(url.getProtocol())) {
                return null;
            }
            try {
                folder = new File(url.toURI());
            } catch (URISyntaxException e) {
                return null;
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    /**
     * Red dots: a chartlet type shows one when its newest material id on this server is above the
     * largest one the app posted for it ({"typeId":"maxId",...}). Types are the built-in hot (-2),
     * new (-1) and default (1) lists plus the server's types.
     */
    private String redDots(String posted) throws IOException {
        Map<String, Integer> known = new HashMap<>();
        Matcher pairs = Pattern.compile("\"(-?\\d+)\"\\s*:\\s*\"?(\\d+)").matcher(posted);
        while (pairs.find()) {
            known.put(pairs.group(1), Integer.parseInt(pairs.group(2)));
        }
        Map<String, String> lists = new LinkedHashMap<>();
        lists.put("-2", "/api/v1/chartlet/material/hot");
        lists.put("-1", "/api/v1/chartlet/material/new");
        lists.put("1", "/api/v1/chartlet/material/default");
        Matcher types = Pattern.compile("\"id\"\\s*:\\s*(-?\\d+)")
                .matcher(new String(dataFile("/api/v1/chartlet/type"), StandardCharsets.UTF_8));
        while (types.find()) {
            lists.put(types.group(1), "/api/v1/chartlet/material/type/" + types.group(1));
        }
        StringBuilder result = new StringBuilder("{\"code\":\"0\",\"data\":[");
        for (Map.Entry<String, String> list : lists.entrySet()) {
            byte[] data = dataFile(list.getValue());
            int newest = 0;
            Matcher ids = Pattern.compile("\"id\"\\s*:\\s*(\\d+)")
                    .matcher(data != null ? new String(data, StandardCharsets.UTF_8) : "");
            while (ids.find()) {
                newest = Math.max(newest, Integer.parseInt(ids.group(1)));
            }
            Integer seen = known.get(list.getKey());
            if (result.charAt(result.length() - 1) == '}') {
                result.append(',');
            }
            result.append("{\"id\":").append(list.getKey()).append(",\"display\":")
                    .append(newest > (seen != null ? seen : 0)).append('}');
        }
        return result.append("]}").toString();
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
