/*
 * Shows ExpressImportFragment inside a blank container layout, adding it only on first creation
 * because after a recreation the fragment manager restores the existing fragment itself.
 */
package cn.drabevex.kuaidi.ui.express;

import android.os.Bundle;

import cn.drabevex.easyandroid.EasyActivity;

public class ExpressImportActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.blank_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new ExpressImportFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
    }
}
