// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

/** A dialog with one text field, prefilled with content, that hands the field to its button. */
public class EasyInputDialogFragment extends AppCompatDialogFragment {
    public interface OnClickListener {
        void onClick(EasyInputDialogFragment dialog, EditText editText);
    }

    private int mTitle;
    private int mHint;
    private CharSequence mContent;
    private int mPositiveText;
    private OnClickListener mPositiveListener;

    public static EasyInputDialogFragment newInstance() {
        return new EasyInputDialogFragment();
    }

    public EasyInputDialogFragment title(int resId) {
        mTitle = resId;
        return this;
    }

    public EasyInputDialogFragment hint(int resId) {
        mHint = resId;
        return this;
    }

    public EasyInputDialogFragment content(CharSequence content) {
        mContent = content;
        return this;
    }

    public EasyInputDialogFragment positiveButton(int resId, OnClickListener listener) {
        mPositiveText = resId;
        mPositiveListener = listener;
        return this;
    }

    public void show(FragmentActivity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction().add(this, "EasyInputDialogFragment").commitNowAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        final EditText editText = new EditText(context);
        if (mContent != null) {
            editText.setText(mContent);
            editText.setSelection(editText.getText().length());
        }
        if (mHint != 0) {
            editText.setHint(mHint);
        }
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(editText);
        editText.setPadding(padding, editText.getPaddingTop(), padding, editText.getPaddingBottom());
        if (mTitle != 0) {
            builder.setTitle(EasyAlertDialogFragment.text(context, mTitle));
        }
        builder.setPositiveButton(EasyAlertDialogFragment.text(context, mPositiveText != 0 ? mPositiveText : cn.drabevex.android.R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(EasyInputDialogFragment.this, editText);
                }
            }
        });
        builder.setNegativeButton(EasyAlertDialogFragment.text(context, cn.drabevex.android.R.string.dialog_cancel), null);
        return builder.create();
    }
}
