// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/** A bar with a left action, a title (or a search box) and up to two actions on the right. */
public class TitleBar extends LinearLayout {
    private final ImageView mLeftView;
    private final TextView mTitleView;
    private final ImageView mThirdView;
    private final ImageView mRightView;

    public interface Action {
        int getDrawable();

        void performAction(View view);
    }

    public static abstract class AbstractAction implements Action {
        private final int mDrawable;

        public AbstractAction(int drawable) {
            mDrawable = drawable;
        }

        @Override
        public int getDrawable() {
            return mDrawable;
        }
    }

    public static class BackAction extends AbstractAction {
        private final Activity mActivity;

        public BackAction(Activity activity) {
            super(cn.drabevex.android.R.drawable.ic_action_back);
            mActivity = activity;
        }

        @Override
        public void performAction(View view) {
            mActivity.onBackPressed();
        }
    }

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, cn.drabevex.android.R.color.titlebar_background));
        }
        setMinimumHeight(dp(48));
        mLeftView = actionView();
        mTitleView = new TextView(context);
        mTitleView.setTextColor(ContextCompat.getColor(context, cn.drabevex.android.R.color.titlebar_title_text));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setPadding(dp(12), 0, dp(12), 0);
        mThirdView = actionView();
        mRightView = actionView();
        addView(mLeftView);
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mThirdView);
        addView(mRightView);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private ImageView actionView() {
        ImageView view = new ImageView(getContext());
        view.setLayoutParams(new LayoutParams(dp(48), dp(48)));
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setPadding(dp(12), dp(12), dp(12), dp(12));
        view.setVisibility(GONE);
        return view;
    }

    private void bind(ImageView view, final Action action) {
        if (action == null) {
            view.setVisibility(GONE);
            view.setOnClickListener(null);
            return;
        }
        view.setImageResource(action.getDrawable());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        view.setVisibility(VISIBLE);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitleColor(int color) {
        mTitleView.setTextColor(color);
    }

    public void setLeftAction(Action action) {
        bind(mLeftView, action);
    }

    public void setRightAction(Action action) {
        bind(mRightView, action);
    }

    public void setThirdAction(Action action) {
        bind(mThirdView, action);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Puts a search box where the title is and returns it. Mode "1" makes it a tap target that
     * takes no typing; any other mode takes input. The watcher, when given, follows the text.
     */
    public EditText setSearchAction(String mode, TextWatcher watcher) {
        EditText searchView = new EditText(getContext());
        searchView.setSingleLine(true);
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setTextColor(ContextCompat.getColor(getContext(), cn.drabevex.android.R.color.titlebar_title_text));
        searchView.setHintTextColor(ContextCompat.getColor(getContext(), cn.drabevex.android.R.color.easy_item_second_text));
        searchView.setPadding(dp(12), 0, dp(12), 0);
        if (TextUtils.equals(mode, "1")) {
            searchView.setFocusable(false);
        }
        if (watcher != null) {
            searchView.addTextChangedListener(watcher);
        }
        mTitleView.setVisibility(GONE);
        addView(searchView, indexOfChild(mTitleView) + 1, new LayoutParams(0, dp(40), 1));
        return searchView;
    }
}
