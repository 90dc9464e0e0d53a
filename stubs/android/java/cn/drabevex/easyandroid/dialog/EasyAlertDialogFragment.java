// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import cn.drabevex.easyandroid.bind.ViewFindUtils;

/** An alert with a title, a message or a list of items, and up to two buttons. */
public class EasyAlertDialogFragment extends AppCompatDialogFragment {
    public interface OnClickListener {
        void onClick(EasyAlertDialogFragment dialog, int which);
    }

    private Object mTitle;
    private Object mMessage;
    private CharSequence[] mItems;
    private OnClickListener mItemsListener;
    private int mPositiveText;
    private OnClickListener mPositiveListener;
    private int mNegativeText;
    private OnClickListener mNegativeListener;

    public static EasyAlertDialogFragment newInstance() {
        return new EasyAlertDialogFragment();
    }

    public EasyAlertDialogFragment title(int resId) {
        mTitle = resId;
        return this;
    }

    public EasyAlertDialogFragment title(CharSequence title) {
        mTitle = title;
        return this;
    }

    public EasyAlertDialogFragment content(int resId) {
        mMessage = resId;
        return this;
    }

    public EasyAlertDialogFragment message(int resId) {
        mMessage = resId;
        return this;
    }

    public EasyAlertDialogFragment message(CharSequence message) {
        mMessage = message;
        return this;
    }

    public EasyAlertDialogFragment items(CharSequence[] items, OnClickListener listener) {
        mItems = items;
        mItemsListener = listener;
        return this;
    }

    public EasyAlertDialogFragment items(List<? extends CharSequence> items, OnClickListener listener) {
        return items(items.toArray(new CharSequence[0]), listener);
    }

    public EasyAlertDialogFragment positiveButton(int resId, OnClickListener listener) {
        mPositiveText = resId;
        mPositiveListener = listener;
        return this;
    }

    public EasyAlertDialogFragment negativeButton(int resId, OnClickListener listener) {
        mNegativeText = resId;
        mNegativeListener = listener;
        return this;
    }

    public EasyAlertDialogFragment cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public void show(FragmentActivity activity) {
        show(activity, activity == null ? null : activity.getSupportFragmentManager());
    }

    /** Adds the dialog to the given manager (e.g. a fragment's child manager). */
    public void show(FragmentActivity activity, FragmentManager manager) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        manager.beginTransaction().add(this, "EasyAlertDialogFragment").commitNowAllowingStateLoss();
    }

    static CharSequence text(Context context, Object value) {
        if (value instanceof Integer) {
            return ViewFindUtils.ft(context, context.getString((Integer) value));
        }
        return value == null ? null : ViewFindUtils.ft(context, (CharSequence) value);
    }

    private DialogInterface.OnClickListener relay(final OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(EasyAlertDialogFragment.this, which);
                }
            }
        };
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        CharSequence title = text(context, mTitle);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (mItems != null) {
            CharSequence[] items = new CharSequence[mItems.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = text(context, mItems[i]);
            }
            builder.setItems(items, relay(mItemsListener));
        } else if (mMessage != null) {
            builder.setMessage(text(context, mMessage));
        }
        if (mPositiveText != 0) {
            builder.setPositiveButton(text(context, mPositiveText), relay(mPositiveListener));
        }
        if (mNegativeText != 0) {
            builder.setNegativeButton(text(context, mNegativeText), relay(mNegativeListener));
        }
        return builder.create();
    }
}
