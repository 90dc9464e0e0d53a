// Stand-in for the maker's WeChat wrapper, which can't be had: opens nothing.
package cn.drabevex.easyandroid.util.weixin;

import android.content.Context;

public class WeixinUtils {
    public static void openMiniprogram(Context context, String path, int type) {
    }
}
