// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.view.loadinglayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/** Lays a loading, message or empty state over its content; hide() uncovers it. */
public class LoadingLayout extends FrameLayout {
    private final LinearLayout mStateView;
    private final ProgressBar mProgressBar;
    private final TextView mTextView;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStateView = new LinearLayout(context);
        mStateView.setOrientation(LinearLayout.VERTICAL);
        mStateView.setGravity(Gravity.CENTER);
        mStateView.setBackgroundColor(ContextCompat.getColor(context, cn.drabevex.android.R.color.easy_activity_background));
        mStateView.setClickable(true);
        mProgressBar = new ProgressBar(context);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(ContextCompat.getColor(context, cn.drabevex.android.R.color.easy_item_second_text));
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        mTextView.setPadding(padding, padding, padding, padding);
        mStateView.addView(mProgressBar);
        mStateView.addView(mTextView);
        mStateView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mStateView.getParent() == null) {
            addView(mStateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void show(boolean loading, String text, View.OnClickListener listener) {
        if (mStateView.getParent() == null) {
            addView(mStateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mStateView.bringToFront();
        mProgressBar.setVisibility(loading ? VISIBLE : GONE);
        mTextView.setText(loading && TextUtils.isEmpty(text) ? getContext().getString(cn.drabevex.android.R.string.tips_loading) : text);
        mStateView.setOnClickListener(listener);
        mStateView.setClickable(true);
        mStateView.setVisibility(VISIBLE);
    }

    public void showLoadingText(String text) {
        show(true, text, null);
    }

    public void showText(String text) {
        show(false, text, null);
    }

    public void showText(String text, View.OnClickListener listener) {
        show(false, text, listener);
    }

    public void hide() {
        mStateView.setVisibility(GONE);
    }
}
