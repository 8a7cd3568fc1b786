// Stand-in for the ad servers (plaque feed and own-ad endpoint), not the real service.
package com.zalvilor.stub.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ad servers (not rebuilt): a plain HTTP server on 127.0.0.1, free port. It
 * serves the plaque feed (GET /pull/top_country_offer?id=ID: two offers of slot ID), the own-ad
 * endpoint (POST /getAd with data=JSON: adCount ads of slot spaceCode) and the images they name
 * (GET /img?w=W&amp;h=H&amp;c=RRGGBB: a solid PNG). The app finds it through the system properties
 * "ads.plaque.url" and "ownads.server.url" ({@link #plaqueUrl()}, {@link #ownAdUrl()}).
 */
public final class AdServer {
    private final HttpServer server;

    private AdServer(HttpServer server) {
        this.server = server;
    }

    public static AdServer start() throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        final AdServer ads = new AdServer(server);
        server.createContext("/pull/top_country_offer", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ads.plaqueFeed(ex);
            }
        });
        server.createContext("/getAd", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ads.ownAds(ex);
            }
        });
        server.createContext("/img", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                image(ex);
            }
        });
        server.start();
        return ads;
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public String plaqueUrl() {
        return url("/pull/top_country_offer");
    }

    public String ownAdUrl() {
        return url("/getAd");
    }

    private String imageUrl(int w, int h, String color) {
        return url("/img?w=" + w + "&h=" + h + "&c=" + color);
    }

    /** Two offers of the slot named by id; their packages are "com.example.offer.ID.N". */
    private void plaqueFeed(HttpExchange ex) throws IOException {
        String id = query(ex.getRequestURI().getRawQuery()).get("id");
        if (id == null || id.isEmpty()) {
            send(ex, 400, "text/plain", "no id".getBytes("UTF-8"));
            return;
        }
        try {
            JSONArray rad = new JSONArray();
            for (int i = 1; i <= 2; i++) {
                String pkg = "com.example.offer." + id + "." + i;
                rad.put(new JSONObject()
                        .put("tracking_id", id + "-" + i)
                        .put("pkg", pkg)
                        .put("clktracker", "market://details?id=" + pkg + "&referrer=" + id + "-" + i)
                        .put("clk", "market://details?id=" + pkg)
                        .put("ctatext", "Install")
                        .put("iconimage", imageUrl(96, 96, "FF8F00"))
                        .put("mainimage", imageUrl(320, 180, "1565C0"))
                        .put("title", "Offer " + i + " of " + id)
                        .put("text", "Plaque offer " + i + " for slot " + id)
                        .put("download_url", "market://details?id=" + pkg)
                        .put("need_preview", i == 1));
            }
            sendJson(ex, new JSONObject().put("rad", rad));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** adCount ads of slot spaceCode, read from the form body data=JSON. */
    private void ownAds(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), "UTF-8");
        try {
            if (!"POST".equals(ex.getRequestMethod()) || !body.startsWith("data=")) {
                throw new JSONException("no data");
            }
            JSONObject request = new JSONObject(body.substring("data=".length()));
            String slot = request.getString("spaceCode");
            int count = request.getInt("adCount");
            JSONArray ads = new JSONArray();
            for (int i = 1; i <= count; i++) {
                ads.put(new JSONObject()
                        .put("title", "Ad " + i + " of slot " + slot)
                        .put("description", "Own ad " + i + " for " + request.optString("packageName"))
                        .put("icon", imageUrl(64, 64, "6A1B9A"))
                        .put("image", imageUrl(320, 160, "00838F"))
                        .put("callToAction", "Open")
                        .put("starRate", 4.5));
            }
            sendJson(ex, new JSONObject().put("ads", ads));
        } catch (JSONException e) {
            send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes("UTF-8"));
        }
    }

    /** A solid PNG of the asked size and colour. */
    private static void image(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        try {
            int w = Integer.parseInt(q.get("w"));
            int h = Integer.parseInt(q.get("h"));
            Color color = new Color(Integer.parseInt(q.get("c"), 16));
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    img.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", "bad image request".getBytes("UTF-8"));
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json", json.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
