// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.bind;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drabevex.easyandroid.util.character.HanziFantiUtils;

public class ViewFindUtils {
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int id) {
        return view == null ? null : (T) view.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return activity == null ? null : (T) activity.findViewById(id);
    }

    public static void setText(View view, int id, CharSequence text) {
        TextView textView = findView(view, id);
        if (textView != null) {
            textView.setText(text);
        }
    }

    public static void setText(View view, int id, int resId) {
        TextView textView = findView(view, id);
        if (textView != null) {
            textView.setText(resId);
        }
    }

    public static void setTextFt(View view, int id, CharSequence text) {
        TextView textView = findView(view, id);
        if (textView != null) {
            textView.setText(ft(textView.getContext(), text));
        }
    }

    public static void setTextFt(View view, int id, int resId) {
        if (view != null) {
            setTextFt(view, id, view.getContext().getString(resId));
        }
    }

    /** The text in the script the user's language asks for; spans survive when the length does. */
    public static CharSequence ft(Context context, CharSequence text) {
        if (text == null) {
            return "";
        }
        String converted = HanziFantiUtils.convert(context, text.toString());
        if (!(text instanceof Spanned) || converted == null || converted.length() != text.length()) {
            return converted == null ? text : converted;
        }
        SpannableString spannable = new SpannableString(converted);
        TextUtils.copySpansFrom((Spanned) text, 0, text.length(), null, spannable, 0);
        return spannable;
    }

    public static void setHint(View view, int id, CharSequence hint) {
        TextView textView = findView(view, id);
        if (textView != null) {
            textView.setHint(hint);
        }
    }

    public static void setVisible(View view, int id, boolean visible) {
        View child = findView(view, id);
        if (child != null) {
            child.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static boolean getVisible(View view, int id, boolean defaultValue) {
        View child = findView(view, id);
        return child == null ? defaultValue : child.getVisibility() == View.VISIBLE;
    }

    public static void setGravity(View view, int id, int gravity) {
        View child = findView(view, id);
        if (child instanceof LinearLayout) {
            ((LinearLayout) child).setGravity(gravity);
        } else if (child instanceof TextView) {
            ((TextView) child).setGravity(gravity);
        }
    }

    public static void setImageResource(View view, int id, int resId) {
        ImageView imageView = findView(view, id);
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    public static void setOnClickListener(View view, int id, View.OnClickListener listener) {
        View child = findView(view, id);
        if (child != null) {
            child.setOnClickListener(listener);
        }
    }

    public static void setOnLongClickListener(View view, int id, View.OnLongClickListener listener) {
        View child = findView(view, id);
        if (child != null) {
            child.setOnLongClickListener(listener);
        }
    }
}
