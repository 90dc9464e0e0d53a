// Stand-in for the maker's base "me" page (cn.drabevex.android.user), which can't be had: shows the current user, signs in with a typed user id and signs out.
package cn.drabevex.android.user;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;

public class UserMineFragment extends EasyFragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_mine_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewFindUtils.setOnClickListener(view, R.id.user_mine_user_info, v -> onUserInfoClick());
        showUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    private void showUser() {
        UserBase user = UserBaseUtils.getCurUser(requireContext(), false);
        ViewFindUtils.setText(getView(), R.id.user_mine_nick_name, user == null ? getString(R.string.tips_login_first) : user.getUserId());
        ViewFindUtils.setText(getView(), R.id.user_mine_user_id, user == null ? "" : "ID: " + user.getUserId());
    }

    private void onUserInfoClick() {
        final Context context = requireContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setNegativeButton(R.string.dialog_cancel, null);
        if (UserBaseUtils.getCurUser(context, false) == null) {
            final EditText input = new EditText(context);
            input.setSingleLine();
            input.setHint("用户 ID");
            builder.setTitle(R.string.tips_login_first).setView(input).setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                String userId = input.getText().toString().trim();
                if (!userId.isEmpty()) {
                    UserBaseUtils.setCurUser(context, new UserBase(userId));
                    showUser();
                }
            });
        } else {
            builder.setTitle(R.string.dialog_notice).setMessage("退出登录？").setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                UserBaseUtils.setCurUser(context, null);
                showUser();
            });
        }
        builder.show();
    }
}
