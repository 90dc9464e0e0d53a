// Part of the stand-in for the app's own HTTP server: one waybill store per user id, traces and states from the sample data.
package cn.drabevex.kuaidi.server;

import static cn.drabevex.kuaidi.server.ExpressServer.fail;
import static cn.drabevex.kuaidi.server.ExpressServer.num;
import static cn.drabevex.kuaidi.server.ExpressServer.ok;
import static cn.drabevex.kuaidi.server.ExpressServer.str;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

class Waybills {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The tab types of each tab mode, in tab order; total_N counts the N-th. */
    private static final String[][] TABS = {{"1", "2", "3", "4"}, {"2", "200", "202", "3", "4"}, {"5", "100", "200", "202", "3", "4"}};
    /** The latest trace line gives the state: the first rule that finds its words wins, else 200. */
    private static final Object[][] RULES = {{"拒收", 404}, {"退.*签收", 406}, {"(驿站|快递柜).*(签收|已取件|已取出)", 311}, {"代收|代签", 304},
            {"签收|已取件", 301}, {"异常", 405}, {"驿站|快递柜", 211}, {"派送|派件", 202}, {"揽收|揽件|收寄", 100}};
    private static final Map<Integer, String> DESC = Map.ofEntries(Map.entry(0, "暂无轨迹"), Map.entry(100, "已揽收"), Map.entry(200, "运输中"),
            Map.entry(201, "到达派件城市"), Map.entry(202, "派件中"), Map.entry(211, "已放入驿站"), Map.entry(301, "已签收"), Map.entry(302, "异常后签收"),
            Map.entry(304, "代收签收"), Map.entry(311, "驿站签收"), Map.entry(401, "发货无信息"), Map.entry(402, "超时未签收"), Map.entry(403, "超时未更新"),
            Map.entry(404, "拒收"), Map.entry(405, "派件异常"), Map.entry(406, "退货签收"), Map.entry(407, "退货未签收"), Map.entry(412, "驿站超时未取"));
    /** Carriers that answer only with the last four digits of the phone on the waybill. */
    private static final List<String> PHONE_CHECK = List.of("SF", "ZTO", "KYSY");

    private final Map<String, JsonObject> companies;
    private final Map<String, JsonObject> samples = new HashMap<>();
    private final Map<String, List<String[]>> traces = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private long seq;

    private static class Waybill {
        String expressNo, shipperCode, phone4Code = "", remark = "", remarkImage = "", remarkState = "";
        int topping, status = 1;
        long seq;
        LocalDateTime createAt = LocalDateTime.now();
    }

    private static class User {
        final Map<String, Waybill> waybills = new LinkedHashMap<>();
        int timeoutDay;
    }

    Waybills(Map<String, JsonObject> companies, JsonArray expresses) {
        this.companies = companies;
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement e : expresses) {
            JsonObject s = e.getAsJsonObject();
            samples.put(str(s, "expressNo"), s);
            List<String[]> lines = new ArrayList<>();
            for (JsonElement t : s.getAsJsonArray("traces")) {
                lines.add(0, new String[]{TIME.format(now.minusHours(t.getAsJsonArray().get(0).getAsLong())), t.getAsJsonArray().get(1).getAsString()});
            }
            traces.put(str(s, "expressNo"), lines);
        }
    }

    JsonObject handle(String name, Map<String, String> p, int count, int page) {
        String uid = p.getOrDefault("userId", "");
        if (name.equals("expressQuery") || name.equals("expressOrderInfo")) {
            return query(uid, clean(p.get("expressNo")), orEmpty(p.get("shipperCode")), orEmpty(p.get("phone4Code")), name.equals("expressQuery"));
        }
        if (!name.startsWith("userExpress")) {
            return fail(404, "not found: " + name);
        }
        if (uid.isEmpty()) {
            return fail(11001, "请先登录");
        }
        User u = users.computeIfAbsent(uid, k -> new User());
        List<Map<String, String>> items = name.contains("Batch") ? items(p.get("data")) : List.of(p);
        switch (name.replace("Batch", "")) {
            case "userExpressList":
                return list(u, 1, p, count, page);
            case "userExpressArchivedList":
                return list(u, 2, p, count, page);
            case "userExpressRemovedList":
                return list(u, 0, p, count, page);
            case "userExpressUnreceivedShotList": {
                JsonArray out = new JsonArray();
                for (JsonObject v : views(u, 1, p)) {
                    if (inTab(p.getOrDefault("type", ""), v.get("state").getAsInt()) && !signed(v.get("state").getAsInt())) {
                        out.add(v);
                    }
                }
                return ok(out, null);
            }
            case "userExpressUpload":
                return upload(u, items(p.get("expressList")));
            case "userExpressRemark":
                return apply(u, items, (w, m) -> {
                    w.remark = orEmpty(m.get("remark"));
                    w.remarkImage = orEmpty(m.get("remarkImage"));
                });
            case "userExpressRemarkState":
                return apply(u, items, (w, m) -> w.remarkState = orEmpty(m.get("remarkState")));
            case "userExpressTopping":
                return apply(u, items, (w, m) -> w.topping = num(m.get("topping"), 0));
            case "userExpressArchive":
                return apply(u, items, (w, m) -> w.status = 2);
            case "userExpressRemove":
                return apply(u, items, (w, m) -> w.status = 0);
            case "userExpressRecover":
                return apply(u, items, (w, m) -> w.status = 1);
            case "userExpressDelete":
                return apply(u, items, (w, m) -> u.waybills.remove(key(w.expressNo, w.shipperCode)));
            case "userExpressRemarkTimeout": {
                u.timeoutDay = num(p.get("timeoutDay"), 0);
                int n = 0;
                for (JsonObject v : views(u, 1, p)) {
                    n += v.get("state").getAsInt() == 403 ? 1 : 0;
                }
                return message(ok(null, null), u.timeoutDay > 0 ? "已设置超过" + u.timeoutDay + "天未更新标记为超时未更新，当前" + n + "条" : "已取消超时标记");
            }
            case "userExpressTransfer": {
                String to = p.getOrDefault("touid", "").trim();
                if (to.isEmpty() || to.equals(uid)) {
                    return fail(1, to.isEmpty() ? "请输入对方的用户ID" : "不能转移给自己");
                }
                User t = users.computeIfAbsent(to, k -> new User());
                int n = 0;
                for (Waybill w : u.waybills.values()) {
                    n += t.waybills.putIfAbsent(key(w.expressNo, w.shipperCode), w) == null ? 1 : 0;
                }
                u.waybills.clear();
                return message(ok(null, null), "已转移" + n + "条快递到用户" + to);
            }
            default:
                return fail(404, "not found: " + name);
        }
    }

    private JsonObject query(String uid, String no, String code, String phone4Code, boolean save) {
        if (no.isEmpty()) {
            return fail(1, "快递单号不能为空");
        }
        if (code.isEmpty()) {
            List<JsonObject> guess = guess(no);
            if (guess.isEmpty()) {
                return fail(1, "无法识别快递公司，请选择快递公司");
            }
            code = str(guess.get(0), "shipperCode");
        }
        if (!companies.containsKey(code)) {
            return fail(1, "不支持的快递公司");
        }
        User u = uid.isEmpty() ? null : users.computeIfAbsent(uid, k -> new User());
        Waybill w = u == null ? null : u.waybills.get(key(no, code));
        String p4 = phone4Code.isEmpty() && w != null ? w.phone4Code : phone4Code;
        JsonObject s = sample(no, code);
        if (save && s != null && PHONE_CHECK.contains(code) && s.has("phone")) {
            if (p4.isEmpty()) {
                return fail(41004, "请输入收件人或寄件人手机号后四位");
            }
            if (!str(s, "phone").endsWith(p4)) {
                return fail(40003, "手机号后四位不正确");
            }
        }
        if (save && u != null) {
            w = w != null ? w : add(u, no, code);
            w.phone4Code = p4;
        }
        JsonObject v = view(no, code, w, u == null ? 0 : u.timeoutDay);
        v.addProperty("phone4Code", p4);
        return ok(v, null);
    }

    private JsonObject list(User u, int status, Map<String, String> p, int count, int page) {
        List<JsonObject> views = views(u, status, p);
        String[] tabs = TABS[Math.max(0, Math.min(2, num(p.get("tabMode"), 0)))];
        JsonObject extra = new JsonObject();
        for (int i = 0; i < tabs.length; i++) {
            String tab = tabs[i];
            extra.addProperty("total_" + (i + 1), views.stream().filter(v -> inTab(tab, v.get("state").getAsInt())).count());
        }
        views.removeIf(v -> !inTab(p.getOrDefault("type", ""), v.get("state").getAsInt()));
        return ok(ExpressServer.page(views, count, page), extra);
    }

    /** The user's waybills of one status and carrier (and of the last dayType days), sorted pinned first, then by sortRules. */
    private List<JsonObject> views(User u, int status, Map<String, String> p) {
        String code = orEmpty(p.get("shipperCode"));
        int days = num(p.get("dayType"), 0);
        List<Waybill> list = new ArrayList<>();
        for (Waybill w : u.waybills.values()) {
            if (w.status == status && (!companies.containsKey(code) || code.equals(w.shipperCode))
                    && (days <= 0 || w.createAt.isAfter(LocalDateTime.now().minusDays(days)))) {
                list.add(w);
            }
        }
        List<JsonObject> views = new ArrayList<>();
        for (Waybill w : list) {
            JsonObject v = view(w.expressNo, w.shipperCode, w, u.timeoutDay);
            v.addProperty("seq", w.seq);
            views.add(v);
        }
        int rule = num(p.get("sortRules"), 0);
        Comparator<JsonObject> order = rule == 1 ? Comparator.comparing((JsonObject v) -> str(v, "updateAt2")).reversed()
                : Comparator.comparingLong((JsonObject v) -> rule == 2 ? v.get("seq").getAsLong() : -v.get("seq").getAsLong());
        views.sort(Comparator.comparingInt((JsonObject v) -> -v.get("topping").getAsInt()).thenComparing(order));
        views.forEach(v -> v.remove("seq"));
        return views;
    }

    private JsonObject upload(User u, List<Map<String, String>> items) {
        int n = 0;
        for (Map<String, String> m : items) {
            String no = clean(m.get("expressNo")), code = orEmpty(m.get("shipperCode"));
            if (code.isEmpty() && !guess(no).isEmpty()) {
                code = str(guess(no).get(0), "shipperCode");
            }
            if (no.isEmpty() || !companies.containsKey(code)) {
                continue;
            }
            Waybill w = u.waybills.get(key(no, code));
            w = w != null ? w : add(u, no, code);
            w.status = 1;
            w.remark = orEmpty(m.get("remark")).isEmpty() ? w.remark : m.get("remark");
            w.remarkImage = orEmpty(m.get("remarkImage")).isEmpty() ? w.remarkImage : m.get("remarkImage");
            n++;
        }
        return message(qty(ok(null, null), n, items.size()), "已导入" + n + "条快递" + (n < items.size() ? "，" + (items.size() - n) + "条未导入" : ""));
    }

    private JsonObject apply(User u, List<Map<String, String>> items, BiConsumer<Waybill, Map<String, String>> op) {
        int n = 0;
        for (Map<String, String> m : items) {
            Waybill w = u.waybills.get(key(clean(m.get("expressNo")), orEmpty(m.get("shipperCode"))));
            if (w != null) {
                op.accept(w, m);
                n++;
            }
        }
        return items.size() == 1 && n == 0 ? fail(1, "快递不存在") : qty(ok(null, null), n, items.size());
    }

    /** Carriers whose number pattern matches the whole number, hot ones first. */
    List<JsonObject> guess(String expressNo) {
        String no = clean(expressNo).toUpperCase();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : companies.values()) {
            if (!no.isEmpty() && Pattern.matches(str(c, "reg"), no)) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingInt(c -> -c.get("hot").getAsInt()));
        return out;
    }

    /** The user's waybills whose number holds the keyword (carrier fields plus the waybill's), then the carriers guessed for it. */
    List<JsonElement> autoSelect(String uid, String keyword) {
        String kw = clean(keyword).toUpperCase();
        List<JsonElement> out = new ArrayList<>();
        User u = users.get(uid == null ? "" : uid);
        if (kw.isEmpty()) {
            return out;
        }
        for (Waybill w : u == null ? List.<Waybill>of() : new ArrayList<>(u.waybills.values())) {
            if (w.expressNo.toUpperCase().contains(kw)) {
                JsonObject a = companies.get(w.shipperCode).deepCopy();
                for (Map.Entry<String, JsonElement> e : view(w.expressNo, w.shipperCode, w, u.timeoutDay).entrySet()) {
                    if (!e.getKey().equals("company")) {
                        a.add(e.getKey(), e.getValue());
                    }
                }
                out.add(0, a);
            }
        }
        out.addAll(guess(kw));
        return out;
    }

    private JsonObject view(String no, String code, Waybill w, int timeoutDay) {
        JsonObject v = new JsonObject();
        JsonObject s = sample(no, code);
        List<String[]> tr = s == null ? List.of() : traces.get(no);
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime created = w == null ? now : w.createAt;
        LocalDateTime first = tr.isEmpty() ? created : LocalDateTime.parse(tr.get(tr.size() - 1)[0], TIME);
        LocalDateTime last = tr.isEmpty() ? created : LocalDateTime.parse(tr.get(0)[0], TIME);
        int traceState = tr.isEmpty() ? 0 : state(tr.get(0)[1]);
        int state = traceState;
        if (w != null && !w.remarkState.isEmpty()) {
            state = num(w.remarkState, traceState);
        } else if (timeoutDay > 0 && state < 300 && Duration.between(last, now).compareTo(Duration.ofDays(timeoutDay)) > 0) {
            state = 403;
        }
        Duration d = Duration.between(first, signed(state) ? last : now);
        v.addProperty("expressNo", no);
        v.addProperty("shipperCode", code);
        v.addProperty("phone4Code", w == null ? "" : w.phone4Code);
        v.addProperty("remark", w == null ? "" : w.remark);
        v.addProperty("remarkImage", w == null ? "" : w.remarkImage);
        v.addProperty("topping", w == null ? 0 : w.topping);
        v.addProperty("status", w == null ? 1 : w.status);
        v.addProperty("day", d.toDays());
        v.addProperty("hour", d.toHoursPart());
        v.addProperty("minute", d.toMinutesPart());
        if (!tr.isEmpty() && signed(state)) {
            v.addProperty("effectiveDay", d.toDays());
            v.addProperty("effectiveHour", d.toHoursPart());
            v.addProperty("effectiveMinute", d.toMinutesPart());
            v.addProperty("effectiveDesc", text(d));
        } else if (!tr.isEmpty()) {
            v.addProperty("dayHourDesc", text(d));
            Duration still = Duration.between(last, now);
            if (still.toHours() >= 24) {
                v.addProperty("stagnateDay", still.toDays());
                v.addProperty("stagnateHour", still.toHoursPart());
                v.addProperty("stagnateMinute", still.toMinutesPart());
                v.addProperty("stagnateDesc", text(still));
            }
        }
        v.addProperty("state", state);
        v.addProperty("stateColor", "");
        v.addProperty("stateDesc", desc(state));
        v.addProperty("stateDescEx", desc(traceState));
        v.addProperty("sendCity", s == null ? "" : str(s, "sendCity"));
        v.addProperty("receiveCity", s == null ? "" : str(s, "receiveCity"));
        v.addProperty("createAt2", TIME.format(created));
        v.addProperty("updateAt2", TIME.format(last));
        v.add("company", companies.get(code));
        JsonArray lines = new JsonArray();
        for (String[] t : tr) {
            JsonObject line = new JsonObject();
            line.addProperty("time", t[0]);
            line.addProperty("content", t[1]);
            lines.add(line);
        }
        v.add("transports", lines);
        return v;
    }

    private Waybill add(User u, String no, String code) {
        Waybill w = new Waybill();
        w.expressNo = no;
        w.shipperCode = code;
        w.seq = ++seq;
        u.waybills.put(key(no, code), w);
        return w;
    }

    private JsonObject sample(String no, String code) {
        JsonObject s = samples.get(no);
        return s != null && str(s, "shipperCode").equals(code) ? s : null;
    }

    private static int state(String content) {
        for (Object[] rule : RULES) {
            if (Pattern.compile((String) rule[0]).matcher(content).find()) {
                return (Integer) rule[1];
            }
        }
        return 200;
    }

    private static boolean signed(int s) {
        return s >= 300 && s < 400 || s == 406;
    }

    private static boolean inTab(String type, int s) {
        boolean problem = s >= 400 && !signed(s);
        switch (type) {
            case "2": return !signed(s) && !problem;
            case "3": return signed(s);
            case "4": return problem;
            case "5": return s < 100;
            case "100": return s >= 100 && s < 200;
            case "200": return s >= 200 && s < 202;
            case "202": return s >= 202 && s < 300;
            default: return true;
        }
    }

    private static String desc(int s) {
        return DESC.getOrDefault(s, s >= 400 ? "问题件" : s >= 300 ? "已签收" : s >= 200 ? "运输中" : s >= 100 ? "已揽收" : "暂无轨迹");
    }

    private static String text(Duration d) {
        return d.toDays() > 0 ? d.toDays() + "天" + d.toHoursPart() + "小时" : d.toHours() > 0 ? d.toHours() + "小时" + d.toMinutesPart() + "分钟" : d.toMinutes() + "分钟";
    }

    private static JsonObject qty(JsonObject o, int success, int all) {
        JsonObject extra = new JsonObject();
        extra.addProperty("successQty", success);
        extra.addProperty("failQty", all - success);
        o.add("extra", extra);
        return o;
    }

    private static JsonObject message(JsonObject o, String message) {
        o.addProperty("message", message);
        return o;
    }

    private static List<Map<String, String>> items(String json) {
        List<Map<String, String>> list = json == null ? null : new Gson().fromJson(json, new TypeToken<List<Map<String, String>>>() {}.getType());
        return list == null ? List.of() : list;
    }

    private static String key(String no, String code) {
        return no + "|" + code;
    }

    private static String clean(String s) {
        return s == null ? "" : s.replace("\r", "").replace("\n", "").replace(" ", "");
    }

    /** A null or "null" value, as the app sends for a missing one, counts as empty. */
    private static String orEmpty(String s) {
        return s == null || s.equals("null") ? "" : s;
    }
}
