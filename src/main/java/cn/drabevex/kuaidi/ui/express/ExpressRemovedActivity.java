package cn.drabevex.kuaidi.ui.express;

import android.os.Bundle;

import cn.drabevex.easyandroid.EasyActivity;

public class ExpressRemovedActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.blank_activity);
        // Only a first start adds the fragment; a recreated activity keeps the one the fragment
        // manager restores. commitNow needs the transaction kept off the back stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new ExpressRemovedFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
    }

}
