/*
 * Shows a dialog where the user picks a timeout in days from a spinner and passes that number to
 * listeners supplied by the caller. Callers chain the builder methods, which fill a private
 * Bundle, then call show. Show turns resource-id entries into text, attaches the Bundle as
 * arguments and adds the fragment at once. onCreateDialog reads those arguments to build the
 * layout. The spinner writes timeoutDay, and the OK, Cancel and cancel paths each pass its current
 * value on.
 */
package cn.drabevex.kuaidi.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.kuaidi.R;

public class ExpressRemarkTimeoutDialogFragment extends AppCompatDialogFragment {
    protected OnClickListener positiveClickListener;
    protected OnClickListener negativeClickListener;
    protected OnClickListener cancelListener;
    /**
     * Day count for the current spinner choice, parsed from the state array; it stays 0 until the
     * spinner's selection callback first runs.
     */
    protected int timeoutDay;
    /**
     * Static and reassigned by each show call, so it holds the tag of the most recently shown
     * instance, shared by all instances; dismissCurrent looks fragments up by it.
     */
    public static String TAG = "ExpressRemarkTimeoutDialogFragment";

    public interface OnClickListener{
        public void onClick(ExpressRemarkTimeoutDialogFragment dialog, int timeoutDay);
    }

    /**
     * Holds builder settings until show hands the Bundle to setArguments; onCreateDialog reads
     * them back through getArguments.
     */
    private Bundle bundle = new Bundle();

    public static ExpressRemarkTimeoutDialogFragment newInstance() {
        return new ExpressRemarkTimeoutDialogFragment();
    }

    /**
     * Finds the fragment added under the latest TAG and dismisses it only if its dialog is
     * showing; a null activity or no match does nothing. Allowing state loss lets this run after
     * the activity has saved its state.
     */
    public static void dismissCurrent(EasyActivity context) {
        if (context != null) {
            Fragment fragment = context.getSupportFragmentManager().findFragmentByTag(TAG);
            if (fragment != null && fragment instanceof ExpressRemarkTimeoutDialogFragment) {
                ExpressRemarkTimeoutDialogFragment dialogFragment = ((ExpressRemarkTimeoutDialogFragment) fragment);
                if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            }
        }
    }

    public ExpressRemarkTimeoutDialogFragment saveAsDefault(boolean saveAsDefault) {
        bundle.putBoolean("saveAsDefault", saveAsDefault);
        return this;
    }

    public ExpressRemarkTimeoutDialogFragment title(String title) {
        bundle.putString("title", title);
        return this;
    }

    /**
     * Stores a string resource id under "titleId"; show resolves it into the "title" entry, so it
     * overrides title(String) whichever of the two is called first.
     */
    public ExpressRemarkTimeoutDialogFragment title(int title) {
        bundle.putInt("titleId", title);
        return this;
    }

    public ExpressRemarkTimeoutDialogFragment center(boolean center) {
        bundle.putBoolean("center", center);
        return this;
    }

    /**
     * When true the vertical button layout is used, and the center setting has no effect on it.
     */
    public ExpressRemarkTimeoutDialogFragment vertical(boolean vertical) {
        bundle.putBoolean("vertical", vertical);
        return this;
    }

    public ExpressRemarkTimeoutDialogFragment positiveButton(OnClickListener clickListener){
        positiveClickListener = clickListener;
        return this;
    }

    public ExpressRemarkTimeoutDialogFragment negativeButton(OnClickListener clickListener) {
        negativeClickListener = clickListener;
        return this;
    }

    public void show(EasyActivity context) {
        // Returns without showing anything when the activity is already destroyed.
        if (ActivityUtils.isDestroyed(context)) {
            return;
        }
        // Gives each shown instance a fresh tag made from the current time in milliseconds.
        TAG = "" + System.currentTimeMillis();
        for (String key : bundle.keySet()) {
            // Keys ending in "sId" hold array resource ids: "itemsId" loses its last two
            // characters and the string array is stored under "items". This test must come first
            // because such keys also end in "Id".
            if (!TextUtils.isEmpty(key) && key.endsWith("sId")) {
                String strsKey = key.substring(0, key.length() - 2);
                bundle.putCharSequenceArray(strsKey, context.getResources().getStringArray(bundle.getInt(key, 0)));
            } else if (!TextUtils.isEmpty(key) && key.endsWith("Id")) {
                String strKey = key.substring(0, key.length() - 2);
                bundle.putCharSequence(strKey, context.getString(bundle.getInt(key, 0)));
            }
        }
        // Arguments are set only after resolution, so onCreateDialog sees the final text.
        setArguments(bundle);
        try {
            FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
            ft.add(this, TAG);
            // Commits synchronously, so the fragment is registered under TAG when show returns;
            // any failure is logged rather than thrown.
            ft.commitNowAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.e(e, e.getMessage());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.express_remark_timeout_state_dialog, null);

        // Falls back to whether the app config value "easy_dialog_gravity_center" equals "1" when
        // no "center" entry was stored.
        boolean center = BundleUtils.getExtra(getArguments(), "center", TextUtils.equals(ConfigUtils.getConfig(getContext(), "easy_dialog_gravity_center"), "1"));
        FrameLayout flButton = ViewFindUtils.findView(view, R.id.express_remark_timeout_state_dialog_button_layout);
        boolean vertical = BundleUtils.getExtra(getArguments(), "vertical", false);
        if (vertical) {
            // Button row is inflated into the placeholder frame; the horizontal row is centered or
            // right-aligned according to center.
            LayoutInflater.from(getContext()).inflate(cn.drabevex.android.R.layout.easy_dialog_button_vertical_layout, flButton);
            ViewFindUtils.setGravity(view, cn.drabevex.android.R.id.easy_dialog_button_vertical_layout, Gravity.CENTER);
        } else {
            LayoutInflater.from(getContext()).inflate(cn.drabevex.android.R.layout.easy_dialog_button_horizontal_layout, flButton);
            ViewFindUtils.setGravity(view, cn.drabevex.android.R.id.easy_dialog_button_horizontal_layout, center ? Gravity.CENTER : Gravity.RIGHT);
        }
        // Uses the stored title, or the built-in timeout remark title when none was given.
        ViewFindUtils.setTextFt(view, R.id.express_remark_timeout_state_dialog_title, BundleUtils.getExtra(getArguments(), "title", getContext().getString(R.string.express_home_timeout_remark_title)));

        ViewFindUtils.setVisible(view, R.id.express_remark_timeout_state_dialog_timeout_day_spinner, true);
        AppCompatSpinner spinner = ViewFindUtils.findView(view, R.id.express_remark_timeout_state_dialog_timeout_day_spinner);
        // The two arrays run in parallel: values gives the visible labels and timeoutDateState the
        // matching day counts, so the state array needs an entry at every label position, each a
        // parsable integer.
        String[] values = getContext().getResources().getStringArray(R.array.express_remark_timeout_state_desc_list);
        String[] timeoutDateState = getContext().getResources().getStringArray(R.array.express_remark_timeout_state_list);
        spinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spinner_dropdown_item, values));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the chosen position to its day count; a non-numeric entry throws
                // NumberFormatException here.
                timeoutDay = Integer.parseInt(timeoutDateState[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Preselects the last entry, so timeoutDay takes its value once the selection callback
        // fires, even if the user never touches the spinner.
        spinner.setSelection(timeoutDateState.length-1);

        ViewFindUtils.setVisible(view, cn.drabevex.android.R.id.easy_dialog_button_positive, true);
        ViewFindUtils.setTextFt(view, cn.drabevex.android.R.id.easy_dialog_button_positive, cn.drabevex.android.R.string.dialog_ok);
        ViewFindUtils.setOnClickListener(view, cn.drabevex.android.R.id.easy_dialog_button_positive, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismissal, so it still gets a live dialog.
                if (positiveClickListener!=null) {
                    positiveClickListener.onClick(ExpressRemarkTimeoutDialogFragment.this, timeoutDay);
                }
                dismissAllowingStateLoss();
            }
        });
        ViewFindUtils.setVisible(view, cn.drabevex.android.R.id.easy_dialog_button_negative, true);
        ViewFindUtils.setTextFt(view, cn.drabevex.android.R.id.easy_dialog_button_negative, cn.drabevex.android.R.string.dialog_cancel);
        ViewFindUtils.setOnClickListener(view, cn.drabevex.android.R.id.easy_dialog_button_negative, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel also reports the current timeoutDay; the listener may use or ignore it.
                if (negativeClickListener!=null) {
                    negativeClickListener.onClick(ExpressRemarkTimeoutDialogFragment.this, timeoutDay);
                }
                dismissAllowingStateLoss();
            }
        });

        // No builder method here stores "cancelable", so with true as the fallback the dialog can
        // be cancelled by back press or outside touch.
        setCancelable(cancelListener != null || BundleUtils.getExtra(getArguments(), "cancelable", true));
        return new AlertDialog.Builder(getContext()).setView(view).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs only when the dialog is cancelled, not when a button closes it; cancelListener then
        // receives the current timeoutDay.
        if (cancelListener!=null && BundleUtils.getExtra(getArguments(), "cancelable", true)) {
            cancelListener.onClick(this, timeoutDay);
        }
    }
}
