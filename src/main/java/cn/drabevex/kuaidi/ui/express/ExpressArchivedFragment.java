/*
 * Shows archived parcels in a paged, swipe-to-refresh list filtered by status tab and an optional
 * courier, and lets the user select rows to recover or delete in bulk. onViewCreated wires the
 * views, the inner adapter and the click handlers, and onInitData starts the first load. onRefresh
 * and onLoad request page one or the next page from ExpressHttpClient and route each response into
 * onEventMainThread, which filters the items and hands them to the adapter. The adapter owns the
 * selection list, and each of its selection methods calls back setSelectedCountText so the count
 * and the select-all label stay in step. The single disposable field holds the pending list
 * request, and each new request disposes the previous one.
 */
package cn.drabevex.kuaidi.ui.express;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.ui.company.Company;
import cn.drabevex.kuaidi.ui.company.CompanyListActivity;
import cn.drabevex.kuaidi.util.ExpressUtils;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * The same instance is registered as the refresh listener, the load-more listener and the tab
 * listener, so swipes, scrolling to the end and tab changes all lead into onRefresh or onLoad.
 */
public class ExpressArchivedFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener, TabLayout.OnTabSelectedListener {
    private TitleBar mTitleBar;
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TabLayout mTabLayout;
    private ExpressManageAdapter mAdapter;
    protected ImageView filterImageView;
    private TextView selectedCountText;
    private TextView selectAllText;
    private View removedLayout;

    /**
     * Pending list request; onRefresh and onLoad dispose it before starting another, so only the
     * newest request delivers a page, and onResume checks it to decide whether to reload.
     */
    private Disposable disposable;
    /**
     * Courier filter sent with every list request; an empty string means no filter, and a company
     * chosen in CompanyListActivity replaces it.
     */
    private String shipperCode;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.express_removed_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mRecyclerView = ViewFindUtils.findView(view, cn.drabevex.android.R.id.swipe_target);
        mTabLayout = ViewFindUtils.findView(view, R.id.express_home_express_tablayout);
        filterImageView = ViewFindUtils.findView(view, R.id.express_home_filter);
        selectedCountText = ViewFindUtils.findView(view, R.id.express_removed_selected);
        selectAllText = ViewFindUtils.findView(view, R.id.express_removed_select_all);
        removedLayout = ViewFindUtils.findView(view, R.id.express_removed_layout);

        mTitleBar.setTitle(R.string.user_mine_archived);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        mAdapter = new ExpressManageAdapter(activity);
        // VIP or store-verified users get 1000 rows per page and everyone else gets 200; this size
        // is sent with every request and also drives the reload check after a batch delete.
        if (UserBaseUtils.isVip(activity) || EasyPreferences.isStoreVerify(activity)) {
            mAdapter.setPageSize(1000);
        } else {
            mAdapter.setPageSize(200);
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setRefreshEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);

        // Registers this fragment as the tab listener; onRefresh repeats this setup on every
        // reload.
        ExpressUtils.initTabLayout(activity, mTabLayout, this);

        // The list starts unfiltered until a company comes back from the picker.
        shipperCode = "";

        // Opens the company picker with the showDelete extra; the chosen company comes back under
        // REQUEST_COMPANY and is handled in onActivityResult.
        ViewFindUtils.setOnClickListener(view, R.id.express_home_filter, v ->
                activity.startActivityForResult(new Intent(activity, CompanyListActivity.class)
                        .putExtra("showDelete", 1), CompanyListActivity.REQUEST_COMPANY));

        ViewFindUtils.setOnClickListener(view, R.id.express_removed_select_all, v -> {
            // Toggles the selection: if every row is already selected, it clears it; otherwise it
            // selects the whole list. The non-zero check matters because an empty selection on an
            // empty list would otherwise count as all selected.
            if (mAdapter.getSelectList().size() == mAdapter.getList().size()&&mAdapter.getList().size()!=0) {
                mAdapter.setSelectList(null);
            } else {
                mAdapter.setSelectList(mAdapter.getList());
            }
        });

        ViewFindUtils.setOnClickListener(view, R.id.express_removed_batch_recover, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the button does nothing and no dialog appears.
                if (mAdapter.getSelectList().size() <= 0) return;
                EasyAlertDialogFragment.newInstance()
                        .title(R.string.express_removed_recover)
                        .content(R.string.express_removed_recover_message)
                        .positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(@NonNull EasyAlertDialogFragment dialog, int which) {
                                LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_waiting).show(activity);
                                ExpressHttpClient.userExpressBatchRecover(activity, mAdapter.getSelectList(), new Consumer<EasyBaseEvent>() {
                                    @Override
                                    public void accept(EasyBaseEvent baseEvent) throws Throwable {
                                        LoadingDialogFragment.dismissCurrent(activity);
                                        // Only a zero code drops the selection, whose items leave
                                        // this list, and reloads from page one; on failure the
                                        // loading dialog is dismissed and the list and selection
                                        // stay as they were.
                                        if(baseEvent.code == 0) {
                                            mAdapter.setSelectList(null);
                                            onRefresh();
                                        }
                                    }
                                });
                            }
                        })
                        .negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                        .show(activity);
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.express_removed_batch_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the button does nothing and no dialog appears.
                if (mAdapter.getSelectList().size() <= 0) return;
                EasyAlertDialogFragment.newInstance()
                        .title(R.string.express_removed_delete)
                        .content(R.string.express_removed_delete_message)
                        .positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(@NonNull EasyAlertDialogFragment dialog, int which) {
                                LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_waiting).show(activity);
                                ExpressHttpClient.userExpressBatchDelete(activity, mAdapter.getSelectList(), new Consumer<EasyBaseEvent>() {
                                    @Override
                                    public void accept(EasyBaseEvent baseEvent) throws Throwable {
                                        LoadingDialogFragment.dismissCurrent(activity);
                                        if(baseEvent.code == 0) {
                                            // On success, the deleted rows are dropped locally and
                                            // the selection is cleared without waiting for the
                                            // server list.
                                            mAdapter.refreshItems();
                                            // refreshItems has already emptied the selection, so
                                            // this test compares the remaining row count with the
                                            // page size. For example, with a page size of 200 and
                                            // 150 rows left, 150 - 0 < 200 holds and page one is
                                            // reloaded so that the list refills.
                                            if(mAdapter.getList().size() - mAdapter.getSelectList().size() < mAdapter.getPageSize()) {
                                                onRefresh();
                                            }
                                        }
                                    }
                                });
                            }
                        })
                        .negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                        .show(activity);
            }
        });
    }

    /**
     * Writes the selected count into the express_manage_selected format and switches the label to
     * cancel only when every row is selected and the list is not empty. The adapter calls this
     * after each selection change, and onInitData calls it before the first load.
     */
    public void setSelectedCountText() {
        selectedCountText.setText(String.format(activity.getString(R.string.express_manage_selected), "" + mAdapter.getSelectList().size()));
        if (mAdapter.getSelectList().size() == mAdapter.getList().size()&&mAdapter.getList().size()!=0) {
            selectAllText.setText(R.string.express_manage_select_cancel);
        } else {
            selectAllText.setText(R.string.express_manage_select_all);
        }
    }

    @Override
    public void onInitData() {

        // Offline, no request is made and the loading layout shows a retry message instead.
        if (NetworkUtils.isConnected(activity)) {
            setSelectedCountText();
            mLoadingLayout.showLoadingText("");
            // Reads the saved start tab (default 0). Index 0 or an out-of-range index loads
            // directly. Otherwise selecting the tab fires onTabSelected or onTabReselected, and
            // either one refreshes, so onRefresh is not called twice. For example, index 2 with
            // four tabs selects the third tab, and its listener loads page one.
            int configExpressIndex = UserBaseUtils.getVipConfig(activity, "setting_home_tab_index", 0);
            if (configExpressIndex == 0 || configExpressIndex >= mTabLayout.getTabCount()) {
                onRefresh();
            } else {
                mTabLayout.selectTab(mTabLayout.getTabAt(configExpressIndex));
            }
        } else {
            // The retry click reruns onInitData, which checks the network again.
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInitData();
                }
            });
        }
        // Colours the navigation bar for the bottom action layout whether or not the network is
        // available.
        activity.setNavigationBar(ContextCompat.getColor(activity, cn.drabevex.android.R.color.bottomnavbar_background), ViewFindUtils.findView(view, R.id.express_removed_layout),
                null);
    }

    @Override
    public void onTabSelected(@NonNull TabLayout.Tab tab) {
        // Rows from the previous status no longer apply, so the selection is cleared before page
        // one of the new tab loads.
        mAdapter.setSelectList(null);
        onRefresh();
    }

    @Override
    public void onTabUnselected(@NonNull TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(@NonNull TabLayout.Tab tab) {
        // Tapping the current tab again also clears the selection and reloads from page one.
        mAdapter.setSelectList(null);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Skips the request if the host activity is already destroyed.
        if (ActivityUtils.isDestroyed(activity)) return;
        ExpressUtils.initTabLayout(activity, mTabLayout, this);
        // Shows the spinner when the refresh comes from a tab change or a filter change rather
        // than a swipe.
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }
        // Cancels any pending page request so that an older response cannot overwrite this one.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The selected tab's tag is the status type sent to the server. It is captured here so the
        // response can be matched against whichever tab is selected when it arrives.
        String type = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getTag().toString();
        disposable = ExpressHttpClient.userExpressArchivedList(activity, type, shipperCode, mAdapter.getPageSize(), 1, new Consumer<EasyListEvent<Express>>() {
            @Override
            public void accept(EasyListEvent<Express> expressEasyListEvent) throws Throwable {
                onEventMainThread(expressEasyListEvent, type, 1);
            }
        });
    }

    @Override
    public void onLoad() {
        if (ActivityUtils.isDestroyed(activity)) return;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        String type = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getTag().toString();
        // Requests the page after the adapter's current one; with three pages loaded, it asks for
        // page 4.
        disposable = ExpressHttpClient.userExpressArchivedList(activity, type, shipperCode, mAdapter.getPageSize(), mAdapter.getPage()+1, new Consumer<EasyListEvent<Express>>() {
            @Override
            public void accept(EasyListEvent<Express> expressEasyListEvent) throws Throwable {
                // The page number is read again when the response arrives, from the adapter's page
                // at that moment.
                onEventMainThread(expressEasyListEvent, type, mAdapter.getPage()+1);
            }
        });
    }

    /**
     * Drops the response if the fragment is no longer attached or the user has switched tabs since
     * the request. Otherwise it updates the tab layout from the event and passes the filtered
     * items, the code, the message and the page to the adapter, whose retry action reruns
     * onInitData.
     */
    public void onEventMainThread(EasyListEvent<Express> easyListEvent, String type, int page) {
        if (!isAdded()) return;
        if (!TextUtils.equals(mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getTag().toString(), type)) return;

        ExpressUtils.updateTabLayout(activity, mTabLayout, easyListEvent);

        List<Express> expressList = new ArrayList<>();
        if (easyListEvent != null && easyListEvent.list != null && easyListEvent.list.size() > 0) {
            for (Express express : easyListEvent.list) {
                // Rows without a company are left out because convert builds the logo and the
                // courier name from it.
                if(express != null && express.getCompany() != null) {
                    expressList.add(express);
                }
            }
        }

        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, easyListEvent.code, easyListEvent.message, expressList, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });

        // A successful response that leaves the list empty shows the archived-empty text in place
        // of whatever setPageItems displayed.
        if (easyListEvent.code == 0 && mAdapter.getList().size() <= 0) {
            mLoadingLayout.showText(getString(R.string.express_list_empty3));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When visible again, the fragment reloads only if the disposable is null or reports
        // disposed, so a pending request is not restarted.
        if (getUserVisibleHint()) {
            if (disposable == null || disposable.isDisposed()) {
                onRefresh();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful company-picker result is handled, and only while the activity is
        // alive; everything else goes to super.
        if (!ActivityUtils.isDestroyed(activity) && requestCode == CompanyListActivity.REQUEST_COMPANY && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("company")) {
                String companyJson = data.getStringExtra("company");
                // An empty company string returns without changing the current filter.
                if (TextUtils.isEmpty(companyJson)) return;
                Company company = GsonUtils.fromJson(companyJson, Company.class);
                if (company != null) {
                    // Caches the company JSON under a key made from "company_" and the shipper
                    // code, shows its logo on the filter button, then reloads page one with the
                    // new filter.
                    PreferencesUtils.set(activity, "company_" + company.getShipperCode(), GsonUtils.toJson(company));
                    GlideUtils.with(activity).load(company.getLogo()).roundedCorners(DimenUtils.dp2px(activity, 5)).into(filterImageView);
                    shipperCode = company.getShipperCode();
                    mRefreshLayout.setRefreshing(true);
                    onRefresh();
                }
            } else {
                // A successful result without a company clears the filter and restores the default
                // filter icon.
                GlideUtils.with(activity).load(R.drawable.ic_filter).roundedCorners(DimenUtils.dp2px(activity, 5)).into(filterImageView);
                shipperCode = "";
                mRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A non-static inner class, so it can read the fragment's activity and call
     * setSelectedCountText whenever the selection changes.
     */
    public class ExpressManageAdapter extends CommonHeaderFooterAdapter<Express> {
        /**
         * Selected rows. Membership is tested with contains, so it relies on Express equality.
         */
        ArrayList<Express> selectList = new ArrayList<>();

        public ExpressManageAdapter(EasyActivity activity) {
            super(activity, R.layout.express_manage_list_item);
        }

        public ArrayList<Express> getSelectList() {
            return selectList;
        }

        /**
         * Rebuilds the selection from the given list, keeping only items that are in the adapter's
         * list and skipping duplicates; null simply clears it. For example, with list [A, B] and
         * checked [B, B, C], the selection becomes [B].
         */
        public void setSelectList(List<Express> checkedList) {
            getSelectList().clear();
            for (int i = 0; checkedList != null && i < checkedList.size(); i++) {
                if(getList() != null && getList().contains(checkedList.get(i))) {
                    if (!getSelectList().contains(checkedList.get(i))) {
                        getSelectList().add(checkedList.get(i));
                    }
                }
            }
            setSelectedCountText();
            notifyDataSetChanged();
        }

        /**
         * Removes every selected row from the list and then clears the selection. For example,
         * list [A, B, C] with selection [B] becomes [A, C]. The kept rows are collected first so
         * that getList() is not changed while it is being iterated.
         */
        public void refreshItems() {
            List<Express> refreshList = new ArrayList<>();
            for(Express express : getList()) {
                if(!getSelectList().contains(express)) {
                    refreshList.add(express);
                }
            }
            getSelectList().clear();
            getList().clear();
            getList().addAll(refreshList);
            setSelectedCountText();
            notifyDataSetChanged();
        }

        /**
         * Toggles one row and redraws only that position along with the count text.
         */
        public void select(Express express, int position) {
            if (getSelectList().contains(express)) {
                getSelectList().remove(express);
            } else {
                getSelectList().add(express);
            }
            setSelectedCountText();
            notifyItemChanged(position);
        }

        @Override
        public void convert(ViewHolder viewHolder, Express item, int position) {
            if (item == null) return;

            // Uses the remark image when it is a non-empty network URL, and otherwise the company
            // logo, with a placeholder while it loads.
            GlideUtils.with(activity).load(!TextUtils.isEmpty(item.getRemarkImage()) && (URLUtil.isNetworkUrl(item.getRemarkImage()))? item.getRemarkImage() : ExpressUtils.getCompanyLogo(activity, item.getCompany())).placeholder(R.drawable.company_default).roundedCorners(DimenUtils.dp2px(activity, 5)).into(viewHolder.getView(R.id.express_manage_list_item_company_logo));
            viewHolder.setText(R.id.express_manage_list_item_remark, item.getRemark());
            viewHolder.setVisible(R.id.express_manage_list_item_remark, !TextUtils.isEmpty(item.getRemark()));

            viewHolder.setTextFt(R.id.express_manage_list_item_expressno, ExpressUtils.getCompanySubName(activity, item.getCompany()) + " " + item.getExpressNo());
            // The state text is coloured from the state colour and code. The extended description
            // is added in parentheses only when it is non-empty and differs from the state text,
            // and the route is added only when a send city exists, for example "Delivered(Signed)
            // A -> B".
            viewHolder.setTextFt(R.id.express_manage_list_item_state_desc, new Spanny(item.getStateDesc() + (!TextUtils.isEmpty(item.getStateDescEx()) && !TextUtils.equals(item.getStateDesc(), item.getStateDescEx()) ? "(" + item.getStateDescEx() + ")" : ""), new ForegroundColorSpan(ExpressUtils.stateTextColor(item.getStateColor(), item.getState())))
                    .append("  ")
                    .append(!TextUtils.isEmpty(item.getSendCity()) ? item.getSendCity() + " -> " + item.getReceiveCity() : ""));

            // List mode 1, the default, shows two lines of transport text plus a description line;
            // any other mode shows one line and hides the description.
            final int listMode = UserBaseUtils.getVipConfig(activity, "setting_home_list_mode", 1);
            if (listMode == 1) {
                ((TextView) viewHolder.getView(R.id.express_manage_list_item_transport_content)).setMaxLines(2);
                // States from 300 to 399, or 406, show the effective description. Otherwise a
                // non-empty day-hour description is shown with an optional stagnate note, and if
                // there is neither, the line is hidden.
                if (item.getState() >= 300 && item.getState() < 400 || item.getState() == 406) {
                    viewHolder.setVisibility(R.id.express_manage_list_item_effective_desc, View.VISIBLE);
                    viewHolder.setTextFt(R.id.express_manage_list_item_effective_desc, activity.getString(R.string.express_detail_effective_desc_tip) + ": " + item.getEffectiveDesc());
                } else if (!TextUtils.isEmpty(item.getDayHourDesc())) {
                    viewHolder.setVisibility(R.id.express_manage_list_item_effective_desc, View.VISIBLE);
                    viewHolder.setTextFt(R.id.express_manage_list_item_effective_desc, activity.getString(R.string.express_detail_day_hour_desc_tip) + ": " + item.getDayHourDesc());
                    if (!TextUtils.isEmpty(item.getStagnateDesc())) {
                        viewHolder.appendFt(R.id.express_manage_list_item_effective_desc, "(" + activity.getString(R.string.express_detail_stagnate_desc_tip) + ": " + item.getStagnateDesc() + ")");
                    }
                } else {
                    viewHolder.setVisibility(R.id.express_manage_list_item_effective_desc, View.GONE);
                }
            } else {
                ((TextView) viewHolder.getView(R.id.express_manage_list_item_transport_content)).setMaxLines(1);
                viewHolder.setVisibility(R.id.express_manage_list_item_effective_desc, View.GONE);
            }

            if (item.getTransports() != null && item.getTransports().size() > 0) {
                // Shows the first transport entry with a relative time and replaces the full-width
                // brackets with ASCII ones.
                String content = item.getTransports().get(0).getContent();
                viewHolder.setTextFt(R.id.express_manage_list_item_transport_content, ExpressUtils.formatRelativeTime(activity, item.getTransports().get(0).getTime()) + " | " + content.replace("【", "[").replace("】", "]"));
            } else if (!TextUtils.isEmpty(item.getPhone4Code()) || (!TextUtils.equals(item.getShipperCode(), "SF") && !TextUtils.equals(item.getShipperCode(), "ZTO") && !TextUtils.equals(item.getShipperCode(), "KYSY"))) {
                viewHolder.setText(R.id.express_manage_list_item_transport_content, R.string.express_detail_empty);
            } else {
                viewHolder.setText(R.id.express_manage_list_item_transport_content, new Spanny(activity.getString(R.string.express_detail_input_phone_4_code), new ForegroundColorSpan(Color.RED)));
            }

            // Selection is drawn on both the select icon and the whole row.
            viewHolder.setSelected(R.id.express_manage_list_item_select, getSelectList().contains(item));
            viewHolder.itemView.setSelected(getSelectList().contains(item));

            // Both the select icon and the company logo toggle selection, using the position
            // captured when the row was bound.
            viewHolder.setOnClickListener(R.id.express_manage_list_item_select, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(item, position);
                }
            });

            viewHolder.setOnClickListener(R.id.express_manage_list_item_company_logo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(item, position);
                }
            });

            viewHolder.setOnClickListener(R.id.express_manage_list_item_right_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen with the row's fields as extras; the state is passed
                    // as a string.
                    activity.startActivity(new Intent(activity, ExpressDetailActivity.class)
                            .putExtra("expressNo", item.getExpressNo())
                            .putExtra("shipperCode", item.getShipperCode())
                            .putExtra("phone4Code", item.getPhone4Code())
                            .putExtra("remark", item.getRemark())
                            .putExtra("remarkImage", item.getRemarkImage())
                            .putExtra("state", "" + item.getState()));
                }
            });
        }
    }
}
