// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.util;

import android.content.Intent;
import android.os.Bundle;

public class BundleUtils {
    public static <T> T getExtra(Intent intent, String key, T def) {
        return getExtra(intent == null ? null : intent.getExtras(), key, def);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getExtra(Bundle bundle, String key, T def) {
        Object value = bundle == null ? null : bundle.get(key);
        if (value == null || def == null) {
            return value == null ? def : (T) value;
        }
        if (def instanceof String) {
            return (T) String.valueOf(value);
        }
        if (def instanceof Integer) {
            try {
                return (T) (Integer) (value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim()));
            } catch (NumberFormatException e) {
                return def;
            }
        }
        if (def instanceof Boolean) {
            return (T) (Boolean) (value instanceof Boolean ? (Boolean) value : "1".equals(value.toString()) || Boolean.parseBoolean(value.toString()));
        }
        return def.getClass().isInstance(value) ? (T) value : def;
    }
}
