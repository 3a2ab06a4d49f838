/*
 * AdServerStub: a plain stand-in for the ad network's servers (ad requests, report events,
 * tracking hits). It is NOT the real service. It is used by the tests, the example and manual runs.
 *
 *   java stubs/server/adserver/AdServerStub.java 8099      (prints one line per request until killed)
 *   AdServerStub s = AdServerStub.start(0); ... s.configJson() ... s.await("[stub] log reportShow", 5000); s.stop();
 *
 * Pure JDK 17: com.sun.net.httpserver for HTTP, javax.imageio for the placeholder PNG, JSON by hand.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdServerStub {
    private static final Pattern JSON_NUMBER = Pattern.compile("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");
    private static final Pattern EVENT = Pattern.compile("\"event\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern IMG = Pattern.compile("/img/[^/]+\\.png");
    private static final Pattern TRACK = Pattern.compile("/track/([^/]+)");

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<String> lines = new ArrayList<>();
    private final AtomicInteger adCounter = new AtomicInteger();
    private final byte[] png = placeholderPng();

    private AdServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "ad-server-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a stub on 127.0.0.1:port (0 = any free port). */
    public static AdServerStub start(int port) {
        try {
            AdServerStub stub = new AdServerStub(port);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start ad server stub on port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Snapshot of every line printed so far, in order. */
    public List<String> lines() {
        synchronized (lines) { return new ArrayList<>(lines); }
    }

    /** Waits until some printed line contains fragment; returns whether it was found in time. */
    public boolean await(String fragment, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (String line : lines()) if (line.contains(fragment)) return true;
            if (System.currentTimeMillis() >= deadline) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** SDK config JSON (cached by the SDK as "Config") that points the SDK at this server. */
    public String configJson() {
        String b = baseUrl();
        return "{\"server\":{\"adUrl\":\"" + b + "/ad\",\"testUrl\":\"" + b + "/ad\"},"
                + "\"log\":{\"url\":\"" + b + "/log\",\"level\":0,\"mode\":1},"
                + "\"timeout\":5000,\"cacheSeconds\":1800}";
    }

    public static void main(String[] args) throws InterruptedException {
        AdServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        stub.print("[stub] listening on " + stub.baseUrl());
        stub.print(stub.configJson());
        Thread.currentThread().join(); // serve until killed
    }

    // ---------------------------------------------------------------- requests

    private void handle(HttpExchange ex) {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            Matcher track = TRACK.matcher(path);
            if (method.equals("POST") && path.equals("/ad")) {
                ad(ex);
            } else if (method.equals("POST") && path.equals("/log")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                        .replaceAll("\\s*[\\r\\n]\\s*", " ").trim(); // JSON newlines are just whitespace
                Matcher m = EVENT.matcher(body);
                print("[stub] log " + (m.find() ? m.group(1) : "?") + " " + body);
                send(ex, 200, "application/json; charset=utf-8", "{\"code\":0,\"message\":\"success\"}");
            } else if (method.equals("GET") && IMG.matcher(path).matches()) {
                print("[stub] img " + path);
                send(ex, 200, "image/png", png);
            } else if (method.equals("GET") && path.equals("/landing")) {
                print("[stub] landing " + query);
                send(ex, 200, "text/html; charset=utf-8",
                        "<!doctype html><html><body><h1>Ad stub landing page</h1></body></html>");
            } else if (method.equals("GET") && track.matches()) {
                print("[stub] track " + track.group(1) + " " + query);
                send(ex, 200, "text/plain", new byte[0]);
            } else {
                print("[stub] 404 " + method + " " + path);
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (Exception e) {
            System.err.println("[stub] error " + e); // stderr: keep stdout at one line per request
        }
    }

    private void ad(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String pid = form.getOrDefault("placementId", "");
        int adType = parseInt(form.get("adType"));
        String w = number(form.get("width")), h = number(form.get("height"));
        print("[stub] ad placementId=" + pid + " adType=" + adType + " size=" + w + "x" + h
                + " requestId=" + form.getOrDefault("requestId", ""));
        String json;
        if (pid.isEmpty()) {
            json = "{\"code\":20011,\"message\":\"placement id is empty\"}";
        } else if (pid.startsWith("nofill")) {
            json = "{\"code\":1001,\"message\":\"no ad\"}";
        } else {
            String b = baseUrl(), p = urlEncode(pid);
            String deepLink = q("adstub://open?pid=" + p), landing = q(b + "/landing?pid=" + p);
            String img = q(b + "/img/" + p + ".png");
            json = "{\"code\":0,\"message\":\"success\",\"trackId\":" + q(UUID.randomUUID().toString())
                    + ",\"adId\":" + q(pid + "-" + adCounter.incrementAndGet())
                    + ",\"data\":{\"adList\":[{\"adm\":{"
                    + "\"items\":[{\"actionType\":\"1\",\"enableWeakness\":\"1\""
                    + ",\"deepLink\":" + deepLink + ",\"webUrl\":" + landing + ",\"clickUrl\":" + landing
                    + ",\"imageList\":[" + img + "],\"coverList\":[" + img + "]"
                    + ",\"showUrls\":[" + q(b + "/track/show?pid=" + p) + "]"
                    + ",\"clickUrls\":[" + q(b + "/track/click?pid=" + p
                            + "&dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__") + "]"
                    + ",\"adType\":" + adType + ",\"width\":" + w + ",\"height\":" + h + "}]"
                    + ",\"creatives\":[{\"clickMode\":\"1\",\"deepLinkUrl\":" + deepLink + ",\"landingUrl\":" + landing
                    + ",\"imageUrl\":" + img + ",\"images\":[{\"url\":" + img + ",\"sortOrder\":\"0\"}]}]}}]}}";
        }
        send(ex, 200, "application/json; charset=utf-8", json);
    }

    // ---------------------------------------------------------------- helpers

    private void print(String line) {
        line = line.replace("\r", "\\r").replace("\n", "\\n"); // always exactly one line
        synchronized (lines) {
            lines.add(line);
            System.out.println(line);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.put(urlDecode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : urlDecode(pair.substring(eq + 1)));
        }
        return form;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) { // malformed %xx: keep as received
            return s;
        }
    }

    /** URL-encodes for use in both paths and query strings (space as %20, not +). */
    private static String urlEncode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The number as given if it is a valid JSON number (e.g. 320, 50.5, 1.0E3), else 0. */
    private static String number(String s) {
        return s != null && JSON_NUMBER.matcher(s.trim()).matches() ? s.trim() : "0";
    }

    /** A JSON string literal, quoted and escaped. */
    private static String q(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static byte[] placeholderPng() {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, 0x3399FF); // no AWT toolkit needed
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
