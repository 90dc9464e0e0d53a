// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.http;

import android.content.Context;

import cn.drabevex.easyandroid.util.PreferencesUtils;

public class EasyHttp {
    public static EasyHttpPost post(Context context) {
        return new EasyHttpPost(context);
    }

    public static int getPageSize(Context context) {
        return 20;
    }

    public static Url url(Context context, String path) {
        return new Url(absolute(context, path));
    }

    static String absolute(Context context, String path) {
        return path.startsWith("http://") || path.startsWith("https://") ? path
                : PreferencesUtils.get(context, "easy_http_base_url", "http://127.0.0.1:8866") + path;
    }

    public static class Url {
        private final StringBuilder url;

        Url(String url) {
            this.url = new StringBuilder(url);
        }

        public Url param(String key, String value) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(key).append('=').append(value == null ? "" : value);
            return this;
        }

        @Override
        public String toString() {
            return url.toString();
        }
    }
}
