/*
 * Hosts the nearby service point fragment in a blank container. It forwards three intent extras,
 * each defaulting to an empty string when missing, as the fragment's arguments.
 */
package cn.drabevex.kuaidi.ui.network;

import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.BundleUtils;

/**
 * 附近的快递点
 */
public class ExpressNetworkNearActivity extends EasyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blank_activity);

        String showBackAction = BundleUtils.getExtra(getIntent(), "showBackAction", "");
        String shipperCode = BundleUtils.getExtra(getIntent(), "shipperCode", "");
        String keyword = BundleUtils.getExtra(getIntent(), "keyword", "");
        // A recreated activity keeps the fragment that the fragment manager restores.
        if (savedInstanceState != null) {
            // On recreation the fragment manager restores the earlier fragment, so adding a new
            // one here would stack a duplicate list.
            return;
        }
        // commitNowAllowingStateLoss applies the replace synchronously and does not throw if the
        // activity state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new ExpressNetworkNearFragment()
                .put("showBackAction", showBackAction)
                .put("shipperCode", shipperCode)
                .put("keyword", keyword)).commitNowAllowingStateLoss();
    }

    @Override
    public boolean isActivityResultToFragment() {
        return true;
    }
}
