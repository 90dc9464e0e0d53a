// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.util.system;

import android.content.Context;

public class LanguageUtils {
    /** The device language as a tag, e.g. "zh-CN", "zh-Hant-TW" or "en-US". */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }
}
