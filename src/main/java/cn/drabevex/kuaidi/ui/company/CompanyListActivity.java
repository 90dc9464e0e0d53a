/*
 * Hosts CompanyListFragment in a blank layout and forwards the launch extras to it as string
 * arguments.
 */
package cn.drabevex.kuaidi.ui.company;

import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.BundleUtils;

public class CompanyListActivity extends EasyActivity {
    public static final int REQUEST_COMPANY = 101;
    /**
     * Default value of the "flag" extra when the caller supplies none.
     */
    public static final int TYPE_CHOOSE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);
        String expressNo = BundleUtils.getExtra(getIntent(), "expressNo", "");
        String shipperCode = BundleUtils.getExtra(getIntent(), "shipperCode", "");
        int flag = BundleUtils.getExtra(getIntent(), "flag", TYPE_CHOOSE);
        // showDelete defaults to 0 and is forwarded as the string "0" or the given number.
        int showDelete = BundleUtils.getExtra(getIntent(), "showDelete", 0);
        String hasPhone = BundleUtils.getExtra(getIntent(), "hasPhone", "");
        String hasUrl = BundleUtils.getExtra(getIntent(), "hasUrl", "");
        String hasKefuurl = BundleUtils.getExtra(getIntent(), "hasKefuurl", "");
        // A recreated activity keeps the fragment that the fragment manager restores.
        if (savedInstanceState != null) {
            return;
        }
        // Each value reaches the fragment as a string: ints through + "", so flag 1 becomes "1",
        // and empty strings as "". The transaction runs immediately without a back-stack entry, so
        // the back button leaves the activity rather than removing the fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.blank_activity, new CompanyListFragment()
                        .put("flag", flag + "").put("showDelete", showDelete + "")
                        .put("expressNo", TextUtils.isEmpty(expressNo) ? "" : expressNo)
                        .put("shipperCode", TextUtils.isEmpty(shipperCode) ? "" : shipperCode)
                        .put("hasPhone", TextUtils.isEmpty(hasPhone) ? "" : hasPhone)
                        .put("hasUrl", TextUtils.isEmpty(hasUrl) ? "" : hasUrl)
                        .put("hasKefuurl", TextUtils.isEmpty(hasKefuurl) ? "" : hasKefuurl)
                )
                .disallowAddToBackStack()
                .commitNowAllowingStateLoss();
    }
}
