// Stand-in for the maker's OSS upload client (cn.drabevex.android.oss), which can't be had: posts the file to the server stand-in, which returns its URL.
package cn.drabevex.android.oss;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.drabevex.easyandroid.util.PreferencesUtils;
import io.reactivex.rxjava3.core.Observable;

public class OssHttpClient {
    public static Observable<String> uploadFile(Context context, String dir, String path) {
        return Observable.fromCallable(() -> {
            File file = new File(path);
            String base = PreferencesUtils.get(context, "easy_http_base_url", "http://127.0.0.1:8866");
            HttpURLConnection conn = (HttpURLConnection) new URL(base + "/api/oss/upload?name=" + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                try (OutputStream out = conn.getOutputStream()) {
                    Files.copy(file.toPath(), out);
                }
                JsonObject body;
                try (Reader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                    body = new Gson().fromJson(in, JsonObject.class);
                }
                if (body == null || !body.has("code") || body.get("code").getAsInt() != 0 || !body.has("data") || body.get("data").isJsonNull()) {
                    throw new IOException("upload failed: " + body);
                }
                return body.get("data").getAsString();
            } finally {
                conn.disconnect();
            }
        });
    }
}
