/*
 * Builds the POST request that searches for express service points. Every argument is sent as a
 * string parameter, and the request uses a cache time of 3600 * 24 = 86400.
 */
package cn.drabevex.kuaidi.ui.network;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;

public class ExpressNetworkHttpClient {

    public static EasyHttpPost searchNetwork(EasyActivity activity, double lng, double lat, String shipperCode, String keyword, int pageSize, int page) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        } else {
            // A null or empty keyword falls back to a fixed default keyword, so the keyword
            // parameter is always present.
            params.put("keyword", "快递");
        }
        // String concatenation turns a null shipperCode into the text "null" and a double such as
        // -1.0 into "-1.0".
        params.put("shipperCode", "" + shipperCode);
        params.put("lng", "" + lng);
        params.put("lat", "" + lat);
        params.put("count", "" + pageSize);
        params.put("page", "" + page);

        return EasyHttp.post(activity)
                .url("/api/express/expressNetworkSearch")
                .params(params)
                .cacheTime(3600 * 24);
    }
}
