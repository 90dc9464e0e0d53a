// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.drabevex.easyandroid.util.LogUtils;

/**
 * Runs a typed action: "url" and "action" view the address (e.g. "tel:..."), "class" opens the
 * activity named by action with args ("a=1&b=2", values URL-encoded) as string extras. A request
 * code above 0 asks for a result.
 */
public class EasyTypeAction {
    public static void startAction(Activity activity, String name, String type, String action) {
        startAction(activity, name, type, action, "", "", "", 0);
    }

    public static void handleAction(Activity activity, String name, String type, String action) {
        startAction(activity, name, type, action);
    }

    public static void startAction(Activity activity, String name, String type, String action, String args) {
        startAction(activity, name, type, action, args, "", "", 0);
    }

    public static void startAction(Activity activity, String name, String type, String action, String args, String appid, String ghid, int requestCode) {
        Intent intent;
        if (TextUtils.equals(type, "url") || TextUtils.equals(type, "action")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
        } else if (TextUtils.equals(type, "class")) {
            intent = new Intent().setClassName(activity, action);
        } else {
            return;
        }
        for (String pair : TextUtils.isEmpty(args) ? new String[0] : args.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                intent.putExtra(pair.substring(0, i), Uri.decode(pair.substring(i + 1)));
            }
        }
        try {
            if (requestCode > 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            LogUtils.e(e, e.getMessage());
        }
    }
}
