/*
 * Shows a paged, pull-to-refresh list of express service points filtered by shipper code and
 * keyword, where tapping a row opens a map app at that point. onViewCreated binds views, reads the
 * arguments and sets up the adapter and the refresh and load listeners. onInitData checks
 * connectivity, then starts the first request through onRefresh. onRefresh asks for page 1 and
 * onLoad asks for the page after the adapter's current one. Both share one disposable, so a new
 * request cancels the one in flight, and both pass success and failure to onNetworkListResult,
 * which hands everything to the adapter.
 */
package cn.drabevex.kuaidi.ui.network;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.MapUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.kuaidi.util.ExpressUtils;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * 快递公司附近的点
 */
public class ExpressNetworkNearFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {

    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private CommonAdapter<ExpressNetwork> mAdapter;
    private TitleBar mTitleBar;

    private String shipperCode;
    private String keyword;
    private Disposable disposable;

    /**
     * These defaults give the arguments all three keys even when the fragment is created without
     * extras.
     */
    public ExpressNetworkNearFragment() {
        put("showBackAction", "1");
        put("shipperCode", "");
        put("keyword", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list_recyclerview_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mLoadingLayout = ViewFindUtils.findView(view, cn.drabevex.kuaidi.R.id.loading_layout);
        this.mRefreshLayout = ViewFindUtils.findView(view, cn.drabevex.kuaidi.R.id.refresh_layout);
        this.mTitleBar = ViewFindUtils.findView(view, cn.drabevex.kuaidi.R.id.titlebar);
        this.mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        this.shipperCode = BundleUtils.getExtra(getArguments(), "shipperCode", "");
        this.keyword = BundleUtils.getExtra(getArguments(), "keyword", "");

        this.mTitleBar.setTitle(cn.drabevex.kuaidi.R.string.express_network_near_title2);
        this.mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        this.mAdapter = new CommonAdapter<ExpressNetwork>(activity, cn.drabevex.kuaidi.R.layout.express_network_near_list_item) {
            @Override
            public void convert(ViewHolder holder, final ExpressNetwork item, int position) {
                // A null row is left unbound and keeps whatever its recycled view last showed.
                if (item == null) {
                    return;
                }

                holder.setTextFt(cn.drabevex.kuaidi.R.id.express_network_near_list_item_network_name, ""+item.getName());
                holder.setTextFt(cn.drabevex.kuaidi.R.id.express_network_near_list_item_network_address, item.getDistrict() + item.getAddress());
                // The logo is looked up by point name. The placeholder shows until an image loads,
                // and the corner radius is 5 dp converted to pixels.
                GlideUtils.with(activity).load(ExpressUtils.getCompanyLogo(activity, item.getName()))
                        .placeholder(cn.drabevex.kuaidi.R.drawable.company_default)
                        .roundedCorners(DimenUtils.dp2px(activity, 5.0F))
                        .into(holder.getView(cn.drabevex.kuaidi.R.id.express_network_near_list_item_logo));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //打开地图
                        MapUtils.goToMapApp(activity, item.getName(), item.getLat(), item.getLng(), item.getDistance() > 1000 ? 0 : 2);
                    }
                });
            }
        };
        // This page size is sent as the count parameter on every request made by onRefresh and
        // onLoad.
        this.mAdapter.setPageSize(50);

        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        this.mRecyclerView.setAdapter(mAdapter);

        this.mRefreshLayout.setRefreshEnabled(true);
        this.mRefreshLayout.setOnRefreshListener(this);
        // onRefresh is registered for the pull-down gesture and onLoad for the recycler view.
        this.mRefreshLayout.setOnLoadListener(this.mRecyclerView, this);
    }

    @Override
    public void onInitData() {
        // When offline no request is made, and tapping the message runs the same check again.
        if (!NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        } else {
            // When online a loading placeholder shows, and onRefresh takes over the spinner and
            // the request.
            mLoadingLayout.showLoadingText("");
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // This guard stops a request from starting once the host activity is destroyed.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }

        // Disposing the previous request keeps a late onLoad response from being applied after a
        // refresh, and the reverse, because both methods share this field.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // Coordinates of -1.0 are always passed and sent as "-1.0", and a refresh always asks for
        // page 1.
        disposable = ExpressNetworkHttpClient.searchNetwork(activity, -1.0, -1.0, shipperCode, keyword, mAdapter.getPageSize(), 1)
                .observeToEasyList(ExpressNetwork.class)
                .subscribe(new Consumer<EasyListEvent<ExpressNetwork>>() {
                    @Override
                    public void accept(EasyListEvent<ExpressNetwork> event) throws Throwable {
                        onNetworkListResult(event, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A failure is wrapped as an event with code -1, the error message and
                        // null lists, so it takes the same adapter path as a server error.
                        onNetworkListResult(new EasyListEvent<ExpressNetwork>(-1, throwable.getMessage(), null, null), 1);
                    }
                });
    }

    @Override
    public void onLoad() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // The next page is the adapter's current page plus one, so after page 2 is shown this
        // requests page 3.
        disposable = ExpressNetworkHttpClient.searchNetwork(activity, -1.0, -1.0, shipperCode, keyword, mAdapter.getPageSize(), mAdapter.getPage() + 1)
                .observeToEasyList(ExpressNetwork.class)
                .subscribe(new Consumer<EasyListEvent<ExpressNetwork>>() {
                    @Override
                    public void accept(EasyListEvent<ExpressNetwork> event) throws Throwable {
                        // The page number is read again when the result arrives, using the
                        // adapter's page at that moment.
                        onNetworkListResult(event, mAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onNetworkListResult(new EasyListEvent<ExpressNetwork>(-1, throwable.getMessage(), null, null), mAdapter.getPage() + 1);
                    }
                });
    }

    private void onNetworkListResult(EasyListEvent<ExpressNetwork> event, int page) {
        // A response that arrives after the activity is destroyed is dropped before it touches any
        // view.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        // The adapter receives the views, the result code, the message, the list and the page. The
        // retry listener reruns onInitData, repeating the connectivity check before refreshing.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
    }

}
