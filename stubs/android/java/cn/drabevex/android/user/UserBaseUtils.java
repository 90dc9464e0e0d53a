// Stand-in for the maker's sign-in library (cn.drabevex.android.user), which can't be had: keeps the current user in preferences; nothing here makes a user paid.
package cn.drabevex.android.user;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;

public class UserBaseUtils {
    private static final String KEY_CUR_USER = "user_base_cur_user";

    public static UserBase getCurUser(Context context) {
        return getCurUser(context, true);
    }

    public static UserBase getCurUser(Context context, boolean showTips) {
        String json = PreferencesUtils.get(context, KEY_CUR_USER, "");
        UserBase user = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserBase.class);
        if (user == null && showTips && Looper.myLooper() == Looper.getMainLooper()) {
            ToastUtils.show(context, R.string.tips_login_first);
        }
        return user;
    }

    public static void setCurUser(Context context, UserBase user) {
        PreferencesUtils.put(context, KEY_CUR_USER, user == null ? "" : new Gson().toJson(user));
    }

    public static boolean isVip(Context context) {
        return isVip(getCurUser(context, false));
    }

    public static boolean isVip(UserBase user) {
        return user != null && user.getUserType() > 0;
    }

    public static int getUserType(Context context) {
        UserBase user = getCurUser(context, false);
        return user == null ? 0 : user.getUserType();
    }

    public static int getVipConfig(Context context, String key, int def) {
        return isVip(context) ? PreferencesUtils.get(context, key, def) : def;
    }
}
