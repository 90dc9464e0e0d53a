package cn.drabevex.kuaidi.ui.express;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.drabevex.easyandroid.EasyActivity;

/**
 * Hosts ExpressExportFragment in the blank container. It is committed immediately and not added to
 * the back stack; a recreated activity keeps the fragment that the fragment manager restores.
 */
public class ExpressExportActivity extends EasyActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(cn.drabevex.android.R.layout.blank_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new ExpressExportFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
    }
}
