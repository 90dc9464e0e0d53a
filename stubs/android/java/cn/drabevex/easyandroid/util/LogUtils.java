// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "EasyAndroid";

    public static void e(Throwable throwable, String message) {
        Log.e(TAG, String.valueOf(message), throwable);
    }

    public static void error(Throwable throwable, String message) {
        e(throwable, message);
    }

    public static void logError(Throwable throwable, String message) {
        e(throwable, message);
    }
}
