package cn.drabevex.kuaidi.ui.express;

import android.os.Bundle;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.BundleUtils;

/**
 * Hosts ExpressSearchFragment in a blank container, forwarding the "expressNo" extra.
 */
public class ExpressSearchActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.blank_activity);
        // A missing "expressNo" extra becomes ""; the text is handed on as it came, so that line
        // breaks and spaces keep several numbers apart.
        String expressNo = BundleUtils.getExtra(getIntent(), "expressNo", "");
        // Commits synchronously without a back stack entry, so Back closes the activity.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new ExpressSearchFragment().put("expressNo", expressNo)).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
    }
}
