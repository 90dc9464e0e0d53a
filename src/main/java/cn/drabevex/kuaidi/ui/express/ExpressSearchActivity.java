package cn.drabevex.kuaidi.ui.express;

import android.os.Bundle;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.kuaidi.util.ExpressUtils;

/**
 * Hosts ExpressSearchFragment in a blank container, forwarding the "expressNo" extra.
 */
public class ExpressSearchActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.blank_activity);
        // A missing "expressNo" extra becomes "" before blank spaces are replaced.
        String expressNo = ExpressUtils.blankSpaceReplace(BundleUtils.getExtra(getIntent(), "expressNo", ""));
        // Commits synchronously without a back stack entry, so Back closes the activity.
        getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new ExpressSearchFragment().put("expressNo", expressNo)).disallowAddToBackStack().commitNowAllowingStateLoss();
    }
}
