package cn.drabevex.kuaidi.ui.express;

import android.os.Bundle;

import cn.drabevex.easyandroid.EasyActivity;

public class ExpressArchivedActivity extends EasyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.blank_activity);
        // replace avoids stacking a second fragment after recreation. Without the back stack, Back
        // finishes the activity. The commit runs immediately.
        getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new ExpressArchivedFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
    }
}
