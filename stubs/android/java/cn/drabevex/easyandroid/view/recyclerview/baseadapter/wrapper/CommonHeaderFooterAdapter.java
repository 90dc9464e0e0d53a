// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper;

import android.content.Context;

import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;

public abstract class CommonHeaderFooterAdapter<T> extends CommonAdapter<T> {
    public CommonHeaderFooterAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }
}
