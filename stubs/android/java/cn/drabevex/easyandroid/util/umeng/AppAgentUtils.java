// Stand-in for the maker's analytics wrapper (umeng), which can't be had: records and sends nothing.
package cn.drabevex.easyandroid.util.umeng;

import android.content.Context;

public class AppAgentUtils {
    public static void onEvent(Context context, String eventId, String label) {
    }
}
