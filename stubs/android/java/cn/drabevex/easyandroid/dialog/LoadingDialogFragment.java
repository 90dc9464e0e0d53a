// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.drabevex.easyandroid.bind.ViewFindUtils;

/** A spinner with a line of text that stays until dismissCurrent; at most one shows at a time. */
public class LoadingDialogFragment extends AppCompatDialogFragment {
    private static final String TAG = "LoadingDialogFragment";
    private int mText = cn.drabevex.android.R.string.tips_waiting;

    public static LoadingDialogFragment newInstance() {
        return new LoadingDialogFragment();
    }

    public LoadingDialogFragment text(int resId) {
        mText = resId;
        return this;
    }

    public void show(FragmentActivity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        dismissCurrent(activity);
        setCancelable(false);
        activity.getSupportFragmentManager().beginTransaction().add(this, TAG).commitNowAllowingStateLoss();
    }

    public static void dismissCurrent(FragmentActivity activity) {
        if (activity == null || activity.getSupportFragmentManager().isDestroyed()) {
            return;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment instanceof LoadingDialogFragment) {
            ((LoadingDialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(cn.drabevex.android.R.layout.loading_dialog_layout, null);
        ViewFindUtils.setTextFt(view, cn.drabevex.android.R.id.loading_dialog_text, mText);
        AppCompatDialog dialog = new AppCompatDialog(requireContext(), cn.drabevex.android.R.style.EasyAndroid_Dialog_Translucent);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
