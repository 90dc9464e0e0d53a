// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.http;

import android.content.Context;

import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class EasyHttpPost {
    private static final Gson GSON = new Gson();
    private final Context context;
    private final Map<String, String> params = new LinkedHashMap<>();
    private String url = "";

    EasyHttpPost(Context context) {
        this.context = context.getApplicationContext();
    }

    public EasyHttpPost url(String url) {
        this.url = url;
        return this;
    }

    public EasyHttpPost params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public EasyHttpPost cacheTime(int seconds) {
        return this;
    }

    public EasyHttpPost encrypt(boolean encrypt) {
        return this;
    }

    public EasyBaseEvent<JsonObject> executeToEasyBase() throws IOException {
        JsonObject body = execute();
        return body == null ? null : new EasyBaseEvent<>(code(body), message(body), extra(body));
    }

    public <T> EasyObjectEvent<T> executeToEasyObject(Class<T> type) throws IOException {
        JsonObject body = execute();
        if (body == null) {
            return null;
        }
        JsonElement data = body.get("data");
        return new EasyObjectEvent<>(code(body), message(body), data == null || data.isJsonNull() ? null : GSON.fromJson(data, type), extra(body));
    }

    public <T> EasyListEvent<T> executeToEasyList(Class<T> type) throws IOException {
        JsonObject body = execute();
        if (body == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        JsonElement data = body.get("data");
        if (data != null && data.isJsonArray()) {
            for (JsonElement item : data.getAsJsonArray()) {
                list.add(GSON.fromJson(item, type));
            }
        }
        return new EasyListEvent<>(code(body), message(body), list, extra(body));
    }

    public Observable<EasyBaseEvent<JsonObject>> observeToEasyBase() {
        return observe(this::executeToEasyBase);
    }

    public <T> Observable<EasyObjectEvent<T>> observeToEasyObject(Class<T> type) {
        return observe(() -> executeToEasyObject(type));
    }

    public <T> Observable<EasyListEvent<T>> observeToEasyList(Class<T> type) {
        return observe(() -> executeToEasyList(type));
    }

    private static <R> Observable<R> observe(Callable<R> call) {
        return Observable.fromCallable(call).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static int code(JsonObject body) {
        JsonElement e = body.get("code");
        return e == null || e.isJsonNull() ? -1 : e.getAsInt();
    }

    private static String message(JsonObject body) {
        JsonElement e = body.get("message");
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject extra(JsonObject body) {
        JsonElement e = body.get("extra");
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private JsonObject execute() throws IOException {
        Map<String, String> form = new LinkedHashMap<>(params);
        UserBase user = UserBaseUtils.getCurUser(context, false);
        if (user != null) {
            form.put("userId", user.getUserId());
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (e.getValue() != null) {
                body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(EasyHttp.absolute(context, url)).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream input = in) {
                byte[] buffer = new byte[8192];
                for (int n; (n = input.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            JsonElement json;
            try {
                json = JsonParser.parseString(bytes.toString("UTF-8"));
            } catch (RuntimeException e) {
                json = null;
            }
            if (json != null && json.isJsonObject()) {
                return json.getAsJsonObject();
            }
            if (status >= 400) {
                throw new IOException("HTTP " + status);
            }
            return null;
        } finally {
            connection.disconnect();
        }
    }
}
