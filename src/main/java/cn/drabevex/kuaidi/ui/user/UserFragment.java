/*
 * Adds five entries to the user-center screen: manage, archived, removed, export and transfer.
 * Each one, when tapped, acts only if a current user exists; it then logs an analytics event and
 * opens the matching express screen. With no current user, a tap does nothing in this code. After
 * the listeners are wired, the theme color is applied to the user-info view.
 */
package cn.drabevex.kuaidi.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.android.user.UserMineFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.ui.express.ExpressArchivedActivity;
import cn.drabevex.kuaidi.ui.express.ExpressExportActivity;
import cn.drabevex.kuaidi.ui.express.ExpressManageActivity;
import cn.drabevex.kuaidi.ui.express.ExpressRemovedActivity;
import cn.drabevex.kuaidi.ui.express.ExpressTransferActivity;

public class UserFragment extends UserMineFragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The base setup runs before any listener is attached to its views.
        super.onViewCreated(view, savedInstanceState);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_manage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same null-user guard precedes every entry; no login prompt is raised from
                // here when it fails.
                if (UserBaseUtils.getCurUser(activity) != null) {
                    // All five entries share the event id USER_CENTER_ITEM, and the second
                    // argument tells them apart.
                    AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_MANAGE_EXPRESS");
                    activity.startActivity(new Intent(activity, ExpressManageActivity.class));
                }
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_archived, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserBaseUtils.getCurUser(activity) != null) {
                    AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_ARCHIVED");
                    activity.startActivity(new Intent(activity, ExpressArchivedActivity.class));
                }
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_removed, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserBaseUtils.getCurUser(activity) != null) {
                    // The removed-items screen logs under the USER_MINE_RECYCLE_EXPRESS label, not
                    // a "removed" label.
                    AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_RECYCLE_EXPRESS");
                    activity.startActivity(new Intent(activity, ExpressRemovedActivity.class));
                }
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_export, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserBaseUtils.getCurUser(activity) != null) {
                    AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_EXPORT");
                    activity.startActivity(new Intent(activity, ExpressExportActivity.class));
                }
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_transfer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserBaseUtils.getCurUser(activity) != null) {
                    AppAgentUtils.onEvent(activity, "USER_CENTER_ITEM", "USER_MINE_TRANSFER");
                    activity.startActivity(new Intent(activity, ExpressTransferActivity.class));
                }
            }
        });
        // Applied last, after the click handlers are in place, to the user-info view through the
        // base class.
        setThemeColor(R.id.user_mine_user_info);
    }
}
