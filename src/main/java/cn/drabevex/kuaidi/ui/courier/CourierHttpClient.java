/*
 * Builds POST requests for two courier lookups: a search near a named area by keyword, and a
 * detail fetch by guid. Each method fills a string parameter map and returns the configured
 * EasyHttpPost without sending it.
 */
package cn.drabevex.kuaidi.ui.courier;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;

public class CourierHttpClient {
    public static EasyHttpPost courierAround(Context context, String xzqName, String keyword) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("method", "courieraround");
        params.put("xzqname", xzqName);
        params.put("keyword", keyword);
        // The result count is fixed at 100 and sent as text, like every other parameter.
        params.put("count", "100");
        return EasyHttp.post(context).url("/api/express/expressCourierSearch").params(params).cacheTime(86400);
    }

    public static EasyHttpPost courierDetail(Context context, String guid) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("method", "courierdetail");
        params.put("guid", guid);
        // 24*60*60 is 86400, the same cache time that courierAround sets.
        return EasyHttp.post(context).url("/api/express/expressCourierDetail").params(params).cacheTime(24*60*60);
    }
}
