/*
 * Stand-in for the app's back end, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the app's index.php?r=... calls as the app's code expects them. It checks each call's
 * sign as HttpUtil makes it, and every call but getsmscode and login needs a live session. The
 * credit check of user/zhima-auth is a plain stand-in: any name and ID number certify the user.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class BackendServer implements HttpHandler {

    private final HttpServer server;
    private final JsonObject codes;
    private final byte[] banner;
    private final SecureRandom random = new SecureRandom();
    /** phone -> the last SMS code sent to it */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** phone -> the device id (IMEI) sent with the last login */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    /** phone -> the push id reported for that user */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    /**
     * @param dataFile JSON: for each phone, the banner's "url" and the "list" of its past codes
     */
    public BackendServer(String dataFile) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            codes = new JsonParser().parse(reader).getAsJsonObject();
        }
        BufferedImage image = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(0xFFD500));
        graphics.fillRect(0, 0, 600, 200);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        banner = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith("/banner.png")) {
            send(exchange, "image/png", banner);
            return;
        }
        Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&");
        String session = decode(exchange.getRequestHeaders().getFirst("Cookie"), ";").get("zqbsessionidwk");
        JsonObject reply;
        if (!sign(form, session == null ? "" : session).equals(form.get("sign"))) {
            reply = reply(-1, "签名错误", JsonNull.INSTANCE);
        } else {
            reply = answer(exchange, decode(exchange.getRequestURI().getRawQuery(), "&").get("r"), form, session);
        }
        send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(HttpExchange exchange, String command, Map<String, String> form, String session) {
        String phone = form.get("phone");
        if ("sys/getsmscode".equals(command)) {
            if (phone == null || phone.isEmpty()) {
                return reply(1, "请输入手机号", JsonNull.INSTANCE);
            }
            String code = String.format("%04d", random.nextInt(10000));
            smsCodes.put(phone, code);
            System.out.println("SMS code for " + phone + ": " + code);
            return reply(0, "验证码已发送", JsonNull.INSTANCE);
        }
        if ("user/login".equals(command)) {
            if (phone == null || !smsCodes.containsKey(phone) || !smsCodes.get(phone).equals(form.get("smscode"))) {
                return reply(1, "验证码错误", JsonNull.INSTANCE);
            }
            smsCodes.remove(phone);
            devices.put(phone, String.valueOf(form.get("imeiid")));
            JsonObject user = users.get(phone);
            if (user == null) {
                user = new JsonObject();
                user.addProperty("userid", String.valueOf(10000 + users.size()));
                user.addProperty("phone", phone);
                user.addProperty("is_auth", 0);
                users.put(phone, user);
            }
            String id = new BigInteger(128, random).toString(16);
            sessions.put(id, phone);
            exchange.getResponseHeaders().add("Set-Cookie", "zqbsessionidwk=" + id + "; Path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "phonewk=" + phone + "; Path=/");
            return reply(0, "登录成功", user);
        }
        phone = session == null ? null : sessions.get(session);
        if (phone == null) {
            return reply(-105, "未登录或登录已过期", JsonNull.INSTANCE);
        }
        if ("report/um-token".equals(command)) {
            pushTokens.put(phone, String.valueOf(form.get("um_token")));
        } else if ("user/zhima-auth".equals(command)) {
            users.get(phone).addProperty("is_auth", 1);
        } else if ("user/code".equals(command)) {
            JsonObject data = codes.has(phone) ? codes.getAsJsonObject(phone).deepCopy() : new JsonObject();
            data.addProperty("img", url() + "banner.png");
            return reply(0, "", data);
        } else if ("user/logout".equals(command)) {
            sessions.remove(session);
        } else {
            return reply(-1, "未知接口", JsonNull.INSTANCE);
        }
        return reply(0, "", JsonNull.INSTANCE);
    }

    /** md5 of the sorted non-empty arguments but "r", then "key=" and the session id; "&key=" alone when there are none */
    private static String sign(Map<String, String> form, String session) {
        List<String> keys = new ArrayList<>(form.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder text = new StringBuilder(keys.isEmpty() ? "&" : "");
        for (String key : keys) {
            if (!key.equals("r") && !form.get(key).isEmpty()) {
                text.append(key).append('=').append(form.get(key)).append('&');
            }
        }
        text.append("key=").append(session);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("iRet", code);
        reply.addProperty("sMsg", message);
        reply.add("data", data);
        return reply;
    }

    private static Map<String, String> decode(String text, String separator) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (text != null) {
            for (String pair : text.split(separator)) {
                String[] parts = pair.trim().split("=", 2);
                if (parts.length == 2) {
                    values.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
                }
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
