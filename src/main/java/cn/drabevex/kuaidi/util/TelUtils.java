/*
 * Opens the dialer with a number filled in.
 */
package cn.drabevex.kuaidi.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

/**
 * Hands a phone number to the dialer.
 */
public class TelUtils {

    public static void callPhone(Activity activity, FragmentManager fragmentManager, String phone) {
        // Null or empty numbers start nothing.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // ACTION_DIAL only fills in the dialer and places no call; trim drops surrounding spaces
        // before the tel: URI is built.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim())));
    }
}
