// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.util;

import android.content.Context;

public class ConfigUtils {
    /** Config values are kept in the preferences; a missing one is "". */
    public static String getConfig(Context context, String key) {
        return PreferencesUtils.get(context, key, "");
    }
}
