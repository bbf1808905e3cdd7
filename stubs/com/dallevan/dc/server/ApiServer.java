/*
 * Stand-in for the bike-share API server, which is not rebuilt: a JDK HttpServer on a free
 * loopback port, answering the app's calls from the state in BikeShare (seeded from seed.json).
 * A run starts it with ApiServer.start() and sets System property "dc.server" (AppConfig) to
 * getBaseUrl().
 *
 *   POST /publicbike/APPController.do  {"method":M,"params":{...}} -> {"result":n,"info":...}
 *        Every method but GetCaptcha, UserRegister and UserLogin needs the session cookie that
 *        those two set; without it the answer is {"result":-903}.
 *   POST /publicbike/uploadpic.do      raw image bytes (Content-Type image/...) ->
 *        {"result":0,"info":{"key","url"}}; GET on the url gives the bytes back. SendFeedback's
 *        imgkey (the key) is answered in GetFeedbackReply as pic_key, the url; an empty one stays empty.
 *
 * SMS codes (GetCaptcha, RentRequest) are printed as a gateway would send them; a test reads the
 * last one with smsCode(phone). Payment orders (Alipay, Weixinpay) are never marked paid here;
 * a package the balance covers is paid from the balance instead (-38).
 * RentRequest (a station's lock) needs the deposit (-8) and a checked identity (-15).
 *
 * Ride records from the BLE module: method "UploadRecord", params userId, bikeId (bike number),
 * payload, startTime, endTime (unix seconds), price (yuan, e.g. "1.50"), latitude, longitude
 * (WGS-84), timestamp (unix seconds), signature, deviceType, version. The record belongs to the
 * ride open on bikeId (-29 when there is none). Without an endTime (empty or 0) it is a point on
 * the ride; with one it ends the ride at its position: the trade record (GetTradeRecord,
 * BikeTrajectory) and the bill (GetUserAccountRecords) are written, price is taken from the
 * balance, and the bike is free again. Both answer result 0.
 *
 * Seeded user (has paid the deposit): phone 13800138000, devicenum
 * 0e5f7a52-1c6b-4d0e-9a51-3f2d7c8b9a01. A user registered through the app has no deposit.
 */
package com.dallevan.dc.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

    private static final String COOKIE = "JSESSIONID";
    private static final List<String> OPEN = Arrays.asList("GetCaptcha", "UserRegister", "UserLogin");

    private final HttpServer http;
    private final BikeShare shop = new BikeShare();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/publicbike/APPController.do", this::api);
        http.createContext("/publicbike/uploadpic.do", this::upload);
        http.createContext("/publicbike/pic/", this::picture);
        shop.pictureUrl = getBaseUrl() + "/publicbike/pic/";
    }

    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer();
        server.http.start();
        return server;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The last SMS code sent to phone, or null. */
    public String smsCode(String phone) {
        return shop.smsCode(phone);
    }

    /** The push client id the phone's user last registered (UpdateToken), or null. */
    public String pushId(String phone) {
        return shop.pushId(phone);
    }

    public void stop() {
        http.stop(0);
    }

    private void api(HttpExchange ex) throws IOException {
        String session = session(ex);
        String phone = session == null ? null : sessions.get(session);
        String method;
        JsonObject params;
        try {
            JsonObject body = JsonParser.parseString(new String(read(ex), StandardCharsets.UTF_8)).getAsJsonObject();
            method = BikeShare.str(body, "method");
            params = body.has("params") ? body.getAsJsonObject("params") : new JsonObject();
        } catch (RuntimeException e) {
            method = "";
            params = null;
        }
        Map<String, Object> reply;
        if (params == null) {
            reply = BikeShare.reply(-901, null);
        } else if (phone == null && !OPEN.contains(method)) {
            reply = BikeShare.reply(-903, null);
        } else {
            reply = shop.call(method, params, phone);
            if (!"GetCaptcha".equals(method) && OPEN.contains(method) && (int) reply.get("result") == 0) {
                String id = UUID.randomUUID().toString();
                sessions.put(id, BikeShare.str(params, "phone"));
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
            } else if ("UserLogout".equals(method)) {
                sessions.remove(session);
            }
        }
        send(ex, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase().split(";")[0].trim();
        byte[] bytes = read(ex);
        Map<String, Object> reply;
        if (sessions.get(String.valueOf(session(ex))) == null) {
            reply = BikeShare.reply(-903, null);
        } else if (!type.startsWith("image/") || bytes.length == 0) {
            reply = BikeShare.reply(-901, null);
        } else {
            String key = UUID.randomUUID().toString().replace("-", "") + "." + type.substring(6);
            pictures.put(key, bytes);
            reply = BikeShare.reply(0, BikeShare.map("key", key, "url", shop.pictureUrl + key));
        }
        send(ex, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void picture(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/publicbike/pic/".length());
        byte[] bytes = pictures.get(key);
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        send(ex, "image/" + key.substring(key.lastIndexOf('.') + 1), bytes);
    }

    private static String session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && COOKIE.equals(pair[0])) {
                        return pair[1];
                    }
                }
            }
        }
        return null;
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
