/*
 * Hosts ExpressBathQueryFragment in the blank container layout, adding it only on first creation
 * so a recreated activity reuses its restored fragment; the commit runs immediately and tolerates
 * state loss.
 */
package cn.drabevex.kuaidi.ui.express;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.drabevex.easyandroid.EasyActivity;

public class ExpressBathQueryActivity extends EasyActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.blank_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new ExpressBathQueryFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
    }
}
