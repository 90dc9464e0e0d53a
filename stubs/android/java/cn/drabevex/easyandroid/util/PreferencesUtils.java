// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/** Values live in the app's default shared preferences; a list is a JSON array under its key. */
public class PreferencesUtils {
    private static final Gson GSON = new Gson();

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String def) {
        Object value = preferences(context).getAll().get(key);
        return value == null ? def : String.valueOf(value);
    }

    public static int get(Context context, String key, int def) {
        Object value = preferences(context).getAll().get(key);
        try {
            return value instanceof Number ? ((Number) value).intValue() : value == null ? def : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static void set(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void set(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, String value) {
        set(context, key, value);
    }

    private static JsonArray list(Context context, String key) {
        String json = get(context, key, "");
        try {
            return TextUtils.isEmpty(json) ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    /** Items in the order added, or newest first when reverse; repeats dropped when distinct. */
    public static <T> List<T> listGet(Context context, String key, Class<T> type, boolean reverse, boolean distinct) {
        List<JsonElement> items = new ArrayList<>();
        list(context, key).forEach(items::add);
        if (reverse) {
            Collections.reverse(items);
        }
        List<T> result = new ArrayList<>();
        for (JsonElement item : distinct ? new LinkedHashSet<>(items) : items) {
            result.add(GSON.fromJson(item, type));
        }
        return result;
    }

    /** Appends the item after removing earlier equal ones (equal in the field uniqueKey when it is given). */
    public static void listItemAdd(Context context, String key, Object item, String uniqueKey) {
        JsonElement element = GSON.toJsonTree(item);
        JsonArray array = list(context, key);
        JsonArray result = new JsonArray();
        for (JsonElement old : array) {
            boolean same = TextUtils.isEmpty(uniqueKey) ? old.equals(element)
                    : old.isJsonObject() && element.isJsonObject() && String.valueOf(old.getAsJsonObject().get(uniqueKey)).equals(String.valueOf(element.getAsJsonObject().get(uniqueKey)));
            if (!same) {
                result.add(old);
            }
        }
        result.add(element);
        set(context, key, result.toString());
    }

    public static void listItemRemove(Context context, String key, Object item) {
        JsonArray array = list(context, key);
        JsonElement element = GSON.toJsonTree(item);
        while (array.remove(element)) {
        }
        set(context, key, array.toString());
    }

    public static void listClear(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
