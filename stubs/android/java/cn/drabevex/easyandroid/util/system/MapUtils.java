// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.util.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MapUtils {
    public static void goToMapApp(Context context, String name, double lat, double lng, int mode) {
        Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(name == null ? "" : name) + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (ActivityUtils.hasIntentActivity(context, intent)) {
            context.startActivity(intent);
        }
    }
}
