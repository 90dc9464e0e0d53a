// Stand-in for the maker's share wrapper (umeng), which can't be had: shares nothing.
package cn.drabevex.easyandroid.util.umeng;

import android.app.Activity;
import android.graphics.Bitmap;

public class SocialUtils {
    public static void shareDisplayList(Activity activity, String title, String content, String url, Bitmap image, String miniPath, String miniId, Object listener) {
    }
}
