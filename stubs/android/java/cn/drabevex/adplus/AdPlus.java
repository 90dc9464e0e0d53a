// Stand-in for the ad SDK wrapper (cn.drabevex.adplus), which can't be had: loads and shows no ad.
package cn.drabevex.adplus;

import android.app.Activity;
import android.view.View;

public class AdPlus {
    public AdPlus vipGet(boolean vipGet) {
        return this;
    }

    public void loadBannerAd(Activity activity, View container, Object listener) {
    }
}
