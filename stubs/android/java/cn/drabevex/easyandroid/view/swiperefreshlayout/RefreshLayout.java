// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.view.swiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Pull to refresh, plus load-more when the list is scrolled to its end. */
public class RefreshLayout extends SwipeRefreshLayout {
    private boolean mLoadEnabled = true;
    private boolean mLoading;

    public RefreshLayout(@NonNull Context context) {
        super(context);
    }

    public RefreshLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setLoadEnabled(boolean enabled) {
        mLoadEnabled = enabled;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public void setOnLoadListener(RecyclerView recyclerView, final OnLoadListener listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (dy > 0 && mLoadEnabled && !mLoading && !isRefreshing() && !view.canScrollVertically(1)) {
                    mLoading = true;
                    listener.onLoad();
                }
            }
        });
    }
}
