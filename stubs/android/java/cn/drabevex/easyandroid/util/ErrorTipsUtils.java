// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.util;

import android.content.Context;
import android.text.TextUtils;

public class ErrorTipsUtils {
    public static String getTipString(Context context, String message) {
        if (!NetworkUtils.isConnected(context)) {
            return context.getString(cn.drabevex.android.R.string.tips_no_network);
        }
        return TextUtils.isEmpty(message) ? context.getString(cn.drabevex.android.R.string.tips_loading_error) : message;
    }
}
