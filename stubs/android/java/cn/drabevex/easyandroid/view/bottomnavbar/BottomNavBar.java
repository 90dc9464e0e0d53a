// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.view.bottomnavbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

/** A row of equal buttons, each with an icon over its label, reporting taps by index and tag. */
public class BottomNavBar extends RadioGroup {
    private OnBottomNavClickListener mListener;

    public interface OnBottomNavClickListener {
        void onBottomNavClick(View v, int index, BottomNav bottomNav);
    }

    public static class BottomNav {
        private int mSelectColor;
        private int mColorRes;
        private int mTextRes;
        private int mIcon;
        private Object mTag;

        public BottomNav selectColor(int color) {
            mSelectColor = color;
            return this;
        }

        public BottomNav colorRes(int colorRes) {
            mColorRes = colorRes;
            return this;
        }

        public BottomNav textRes(int textRes) {
            mTextRes = textRes;
            return this;
        }

        public BottomNav icon(int icon) {
            mIcon = icon;
            return this;
        }

        public BottomNav tag(Object tag) {
            mTag = tag;
            return this;
        }

        public Object tag() {
            return mTag;
        }
    }

    public BottomNavBar(Context context) {
        this(context, null);
    }

    public BottomNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomNav newBottomNav() {
        return new BottomNav();
    }

    /** Adds a button; a selectColor of 0 keeps the label in its normal colour when checked. */
    public void addBottomNav(final BottomNav bottomNav) {
        final RadioButton button = new RadioButton(getContext());
        button.setButtonDrawable(null);
        button.setGravity(Gravity.CENTER);
        button.setCompoundDrawablesWithIntrinsicBounds(0, bottomNav.mIcon, 0, 0);
        if (bottomNav.mTextRes != 0) {
            button.setText(bottomNav.mTextRes);
        }
        int color = bottomNav.mColorRes != 0 ? ContextCompat.getColor(getContext(), bottomNav.mColorRes) : button.getCurrentTextColor();
        int selected = bottomNav.mSelectColor != 0 ? bottomNav.mSelectColor : color;
        button.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{selected, color}));
        final int index = getChildCount();
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBottomNavClick(v, index, bottomNav);
                }
            }
        });
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setOnBottomNavClickListener(OnBottomNavClickListener listener) {
        mListener = listener;
    }
}
