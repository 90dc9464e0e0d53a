// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.view.recyclerview.baseadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;

/** Rows of one list, each drawn by the first delegate that takes it, loaded page by page. */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    private final List<T> mItems = new ArrayList<>();
    private final List<ItemViewDelegate<T>> mDelegates = new ArrayList<>();
    private int mPage = 0;
    private int mPageSize = 20;

    public MultiItemTypeAdapter(Context context) {
        mContext = context;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        mDelegates.add(delegate);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.get(i).isForViewType(mItems.get(position), position)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate for the item at position " + position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(mDelegates.get(viewType).getItemViewLayoutId(), parent, false);
        return new ViewHolder(mContext, itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        mDelegates.get(holder.getItemViewType()).convert(holder, mItems.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public List<T> getList() {
        return mItems;
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    public void setItems(List<T> list) {
        mItems.clear();
        if (list != null) {
            mItems.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        mItems.add(item);
        notifyItemInserted(mItems.size() - 1);
    }

    public void clear() {
        mItems.clear();
        mPage = 0;
        notifyDataSetChanged();
    }

    public int getPage() {
        return mPage;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    /**
     * Takes one page of a list reply. Code 0: page 1 replaces the rows, a later page adds to them,
     * the page number is kept, and loading more stays on while a page comes back full; an empty
     * first page shows the empty text. Any other code: page 1 empties the list and shows the
     * message (or, without a loading layout, toasts it); a later page only toasts it. Tapping the
     * loading layout's text runs onClickListener.
     */
    public void setPageItems(Context context, LoadingLayout loadingLayout, RefreshLayout refreshLayout, RecyclerView recyclerView, int code, String message, List<T> list, int page, View.OnClickListener onClickListener) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
        }
        String text = TextUtils.isEmpty(message) ? context.getString(cn.drabevex.android.R.string.tips_loading_error) : message;
        if (code == 0) {
            if (page <= 1) {
                mItems.clear();
            }
            if (list != null) {
                mItems.addAll(list);
            }
            mPage = page;
            notifyDataSetChanged();
            if (page <= 1 && recyclerView != null && !mItems.isEmpty()) {
                recyclerView.scrollToPosition(0);
            }
            if (refreshLayout != null) {
                refreshLayout.setLoadEnabled(list != null && list.size() >= mPageSize);
            }
            if (loadingLayout != null) {
                if (mItems.isEmpty()) {
                    loadingLayout.showText(context.getString(cn.drabevex.android.R.string.tips_empty), onClickListener);
                } else {
                    loadingLayout.hide();
                }
            }
        } else if (page <= 1) {
            mItems.clear();
            mPage = 0;
            notifyDataSetChanged();
            if (loadingLayout != null) {
                loadingLayout.showText(text, onClickListener);
            } else {
                ToastUtils.show(context, text);
            }
        } else {
            ToastUtils.show(context, text);
        }
    }
}
