// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.util.gson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/** Parsing that gives null instead of throwing; get(...) falls back to the default. */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> ArrayList<T> fromJsonArray(String json, Class<T> type) {
        try {
            return fromJsonArray(json == null ? null : JsonParser.parseString(json), type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> ArrayList<T> fromJsonArray(JsonElement json, Class<T> type) {
        if (json == null || !json.isJsonArray()) {
            return null;
        }
        try {
            ArrayList<T> list = new ArrayList<>();
            for (JsonElement item : json.getAsJsonArray()) {
                list.add(GSON.fromJson(item, type));
            }
            return list;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean has(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull();
    }

    public static JsonArray getJsonArray(JsonObject object, String key) {
        return has(object, key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : null;
    }

    public static String get(JsonObject object, String key, String def) {
        try {
            return has(object, key) ? object.get(key).getAsString() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static int get(JsonObject object, String key, int def) {
        try {
            return has(object, key) ? object.get(key).getAsInt() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }
}
