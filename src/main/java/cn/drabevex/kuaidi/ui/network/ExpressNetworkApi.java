package cn.drabevex.kuaidi.ui.network;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.http.EasyHttpPost;

/**
 * Nearby-outlet search by keyword around a point, for the map screens; no carrier filter.
 */
public class ExpressNetworkApi {

    public static EasyHttpPost nearby(EasyActivity activity, double lng, double lat, String keyword, int pageSize, int page) {
        return ExpressNetworkHttpClient.searchNetwork(activity, lng, lat, "", keyword, pageSize, page);
    }

    public static EasyHttpPost requestNearList(EasyActivity activity, double lng, double lat, String keyword, int pageSize, int page) {
        return nearby(activity, lng, lat, keyword, pageSize, page);
    }
}
