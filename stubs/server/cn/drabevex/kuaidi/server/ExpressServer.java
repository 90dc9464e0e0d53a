// Stand-in for the app's own HTTP server, which can't be had: the /api paths the app calls, on loopback.
package cn.drabevex.kuaidi.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

public class ExpressServer {
    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, JsonObject> companies = new LinkedHashMap<>();
    private final Waybills waybills;
    private final Map<String, byte[]> files = new HashMap<>();

    private ExpressServer(int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(ExpressServer.class.getResourceAsStream("server_data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement c : data.getAsJsonArray("companies")) {
            companies.put(str(c.getAsJsonObject(), "shipperCode"), c.getAsJsonObject());
        }
        waybills = new Waybills(companies, data.getAsJsonArray("expresses"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public static ExpressServer start(int port) throws IOException {
        return new ExpressServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if (path.startsWith("/files/")) {
                byte[] f = files.get(path.split("/")[2]);
                send(ex, f == null ? 404 : 200, URLConnection.guessContentTypeFromName(path), f == null ? new byte[0] : f);
                return;
            }
            if (path.equals("/api/oss/upload")) {
                String id = String.valueOf(files.size() + 1);
                files.put(id, body);
                String host = ex.getRequestHeaders().getFirst("Host");
                reply(ex, ok(new com.google.gson.JsonPrimitive("http://" + host + "/files/" + id + "/" + URLEncoder.encode(p.getOrDefault("name", "file"), StandardCharsets.UTF_8)), null));
                return;
            }
            if (path.equals("/api/express/expressCompanyLogo")) {
                send(ex, 200, "image/png", logo(p.getOrDefault("name", "")));
                return;
            }
            parseForm(new String(body, StandardCharsets.UTF_8), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            reply(ex, dispatch(path.substring(path.lastIndexOf('/') + 1), p, host));
        } catch (RuntimeException e) {
            reply(ex, fail(500, String.valueOf(e)));
        }
    }

    private JsonObject dispatch(String name, Map<String, String> p, String host) {
        int count = num(p.get("count"), 20);
        int page = num(p.get("page"), 1);
        switch (name) {
            case "expressCompanyListV2": {
                String q = p.getOrDefault("q", "").replace("null", "").toLowerCase();
                List<JsonElement> list = new ArrayList<>();
                for (JsonObject c : companies.values()) {
                    boolean hit = (str(c, "name") + "|" + str(c, "subname") + "|" + str(c, "shipperCode") + "|" + str(c, "name_en")).toLowerCase().contains(q);
                    if (hit && has(p, "hasPhone", c, "phone") && has(p, "hasUrl", c, "url") && has(p, "hasKefuurl", c, "kefuurl")) {
                        list.add(c);
                    }
                }
                if ("1".equals(p.get("ordbyhot"))) {
                    list.sort(Comparator.comparingInt(c -> -c.getAsJsonObject().get("hot").getAsInt()));
                }
                return ok(page(list, count, page), null);
            }
            case "expressCompanyDetailV2": {
                JsonObject c = companies.get(p.get("shipperCode"));
                return c == null ? fail(1, "快递公司不存在") : ok(c, null);
            }
            case "expressAutoSelectInfo":
                return ok(page(waybills.guess(p.get("expressNo")), 0, 1), null);
            case "expressAutoSelectInfoV2":
                return ok(page(waybills.autoSelect(p.get("userId"), p.get("keyword")), count, page), null);
            case "expressCourierSearch": {
                String area = p.getOrDefault("xzqname", ""), kw = p.getOrDefault("keyword", "");
                List<JsonElement> list = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("couriers")) {
                    JsonObject c = e.getAsJsonObject();
                    String text = str(c, "courierName") + str(c, "companyName") + str(c, "workArea") + c.get("landMarkList");
                    if (str(c, "xzqFullName").contains(area) && text.contains(kw)) {
                        list.add(c);
                    }
                }
                return ok(page(list, count, 1), null);
            }
            case "expressCourierDetail":
                return find("couriers", e -> str(e, "guid").equals(p.get("guid")), "快递员不存在");
            case "expressNetworkSearch":
                return ok(page(networks(p), count, page), null);
            case "appList":
                return ok(apps(p.get("flag"), host), null);
            case "recommendGoodsList":
                return ok(new JsonArray(), null);
            default:
                return waybills.handle(name, p, count, page);
        }
    }

    private List<JsonElement> networks(Map<String, String> p) {
        double lat = dbl(p.get("lat")), lng = dbl(p.get("lng"));
        boolean located = !(lat == -1 && lng == -1) && !(lat == 0 && lng == 0);
        String code = p.getOrDefault("shipperCode", "");
        String kw = p.getOrDefault("keyword", "");
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("networks")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            JsonObject c = companies.get(str(n, "shipperCode"));
            if (companies.containsKey(code) && !code.equals(str(n, "shipperCode"))) {
                continue;
            }
            if (!(str(n, "name") + str(n, "district") + str(n, "address") + (c == null ? "" : str(c, "name"))).contains(kw)) {
                continue;
            }
            n.addProperty("distance", located ? Math.round(distance(lat, lng, n.get("lat").getAsDouble(), n.get("lng").getAsDouble())) : 0);
            list.add(n);
        }
        list.sort(Comparator.comparingLong(n -> n.getAsJsonObject().get("distance").getAsLong()));
        return list;
    }

    private JsonArray apps(String flag, String host) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            if (str(a, "flag").equals(flag)) {
                a.addProperty("appIcon", "http://" + host + "/api/express/expressCompanyLogo?name=" + URLEncoder.encode(str(a, "appName"), StandardCharsets.UTF_8));
                list.add(a);
            }
        }
        return list;
    }

    private JsonObject find(String set, Predicate<JsonObject> test, String missing) {
        for (JsonElement e : data.getAsJsonArray(set)) {
            if (test.test(e.getAsJsonObject())) {
                return ok(e, null);
            }
        }
        return fail(1, missing);
    }

    /** A plain square in a colour taken from the name. */
    private static byte[] logo(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.75f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static JsonArray page(List<? extends JsonElement> list, int count, int page) {
        JsonArray out = new JsonArray();
        int from = count <= 0 ? 0 : Math.max(0, (page - 1) * count);
        int to = count <= 0 ? list.size() : Math.min(list.size(), from + count);
        for (int i = from; i < to; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    static JsonObject ok(JsonElement data, JsonObject extra) {
        JsonObject o = fail(0, "");
        o.add("data", data);
        o.add("extra", extra);
        return o;
    }

    static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", null);
        o.add("extra", null);
        return o;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean has(Map<String, String> p, String flag, JsonObject c, String key) {
        return p.getOrDefault(flag, "").isEmpty() || !str(c, key).isEmpty();
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
