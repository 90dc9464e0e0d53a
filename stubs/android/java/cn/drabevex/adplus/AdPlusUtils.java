// Stand-in for the ad SDK wrapper (cn.drabevex.adplus), which can't be had: opens the reward screen, whose loader never has an ad, so no reward and no free use follow.
package cn.drabevex.adplus;

import android.app.Activity;
import android.content.Intent;

public class AdPlusUtils {
    public static void showFreeForFunction(Activity activity) {
        activity.startActivity(new Intent(activity, AdPlusActivity.class));
    }
}
