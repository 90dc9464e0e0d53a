// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper;

import android.content.Context;

import cn.drabevex.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;

public class MultiItemHeaderFooterAdapter<T> extends MultiItemTypeAdapter<T> {
    public MultiItemHeaderFooterAdapter(Context context) {
        super(context);
    }
}
