/*
 * Stand-in for the account sign-in server (outside service, not rebuilt): a plain HTTP server on
 * 127.0.0.1, free port. GET /login serves the login page; POST /token takes the form's name and
 * password and answers the token JSON that the page hands to the app's JSInterface.onSuccess4Auth.
 */
package com.ralsadex.stub.account;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LoginServer {

    private static final long TOKEN_LIFETIME_MS = 30L * 24 * 60 * 60 * 1000;

    private static final String PAGE = "<!DOCTYPE html><html><body>"
        + "<form id='f'><input name='name'><input name='password' type='password'>"
        + "<input type='submit' value='Log in'><button type='button' id='c'>Cancel</button></form>"
        + "<script>"
        + "document.getElementById('c').onclick=function(){JSInterface.onCancel();};"
        + "document.getElementById('f').onsubmit=function(e){e.preventDefault();"
        + "var x=new XMLHttpRequest();x.open('POST','token');"
        + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
        + "x.onload=function(){if(x.status==200)JSInterface.onSuccess4Auth(x.responseText);"
        + "else alert('Wrong name or password');};"
        + "x.send('name='+encodeURIComponent(this.name.value)"
        + "+'&password='+encodeURIComponent(this.password.value));};"
        + "</script></body></html>";

    private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();

    private final SecureRandom random = new SecureRandom();

    private final HttpServer server;

    public LoginServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/login", exchange -> reply(exchange, 200, "text/html", PAGE));
        server.createContext("/token", this::token);
        server.start();
    }

    /** Registers an account that can sign in. */
    public void addAccount(String name, String password) {
        passwords.put(name, password);
    }

    public String loginUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/login";
    }

    public void stop() {
        server.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String name = form.get("name");
        String password = passwords.get(String.valueOf(name));
        if (!"POST".equals(exchange.getRequestMethod()) || password == null || !password.equals(form.get("password"))) {
            reply(exchange, 401, "application/json", "{\"error\":\"wrong name or password\"}");
            return;
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        Map<String, Object> json = new HashMap<String, Object>();
        json.put("ssotoken", token.toString());
        json.put("username", name);
        json.put("accountType", 0);
        json.put("email", name.contains("@") ? name : "");
        json.put("phone", name.matches("\\+?\\d+") ? name : "");
        json.put("verifyStatus", 0);
        json.put("expirationDate", System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        json.put("headpic", "");
        json.put("nickname", name);
        reply(exchange, 200, "application/json", new JSONObject(json).toString());
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Plays the page's script where no script runs (Robolectric's WebView): loads the page at
     * pageUrl, posts name and password to its form target and, on success, calls onSuccess4Auth
     * on the bridge the app registered, as the script does.
     *
     * @return the HTTP status of the form post
     */
    public static int submit(String pageUrl, Object bridge, String name, String password) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(pageUrl).openConnection();
        String html = new String(readAll(page.getInputStream()), StandardCharsets.UTF_8);
        if (!html.contains("JSInterface.onSuccess4Auth")) {
            throw new IOException("not the login page: " + pageUrl);
        }
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(pageUrl), "token").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("name=" + URLEncoder.encode(name, "UTF-8") + "&password="
                + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        int status = post.getResponseCode();
        if (status == 200) {
            call(bridge, "onSuccess4Auth", new String(readAll(post.getInputStream()), StandardCharsets.UTF_8));
        }
        return status;
    }

    /** Plays the page's Cancel button: calls onCancel on the bridge. */
    public static void cancel(Object bridge) throws Exception {
        call(bridge, "onCancel");
    }

    private static void call(Object bridge, String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }
}
