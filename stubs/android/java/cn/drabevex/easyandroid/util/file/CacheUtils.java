// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.util.file;

import android.content.Context;

import java.io.File;

public class CacheUtils {
    public static String getCacheTmpDir(Context context) {
        return new File(context.getCacheDir(), "tmp").getAbsolutePath();
    }
}
