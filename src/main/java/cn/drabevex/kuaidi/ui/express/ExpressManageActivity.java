package cn.drabevex.kuaidi.ui.express;

import android.os.Bundle;

import cn.drabevex.easyandroid.EasyActivity;

public class ExpressManageActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.blank_activity);
        // Replace rather than add, so a recreated activity holds a single ExpressManageFragment.
        // commitNow needs the transaction kept off the back stack.
        getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new ExpressManageFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
    }

}
