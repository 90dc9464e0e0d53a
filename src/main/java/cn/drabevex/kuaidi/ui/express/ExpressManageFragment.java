/*
 * Displays the user's shipments as a paged list and runs batch actions on the ones the user picks:
 * archive, remove, remark, mark a state, pin and unpin. The tabs choose the list type, and an
 * optional company chosen in CompanyListActivity filters the list. onInitData either selects a
 * saved tab, which reaches onRefresh through onTabSelected, or calls onRefresh directly. onRefresh
 * and onLoad fetch pages through ExpressHttpClient.userExpressList, and every response passes
 * through onEventMainThread into the adapter. The fields disposable (the one pending list
 * request), shipperCode (the company filter) and the adapter's selection list are shared by all of
 * these paths. Views are bound in onViewCreated, so it must run before any loading.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import cn.drabevex.easyandroid.dialog.EasyInputDialogFragment;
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
import cn.drabevex.easyandroid.util.system.KeyboardUtils;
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
 * Listens to its own pull-to-refresh, load-more and tab events. The inner adapter calls back into
 * setSelectedCountText whenever the selection changes.
 */
public class ExpressManageFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener, TabLayout.OnTabSelectedListener {
    protected LoadingLayout mLoadingLayout;
    protected RefreshLayout mRefreshLayout;
    protected TitleBar mTitleBar;
    protected RecyclerView mRecyclerView;
    protected TabLayout mTabLayout;
    protected ExpressManageAdapter mAdapter;
    /**
     * Holds at most one list request. onRefresh and onLoad dispose it before starting another, so
     * a stale page can't land after a newer one, and onResume treats a live handle as a load still
     * pending.
     */
    protected Disposable disposable;
    /**
     * The company filter sent with every list request. It starts empty and is reset to empty when
     * the picker returns without a company.
     */
    protected String shipperCode;
    protected ImageView filterImageView;
    protected TextView selectedCountText;
    protected TextView selectAllText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.express_manage_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mRecyclerView = ViewFindUtils.findView(view, cn.drabevex.android.R.id.swipe_target);
        mTabLayout = ViewFindUtils.findView(view, R.id.express_home_express_tablayout);

        filterImageView = ViewFindUtils.findView(view, R.id.express_home_filter);

        selectedCountText = ViewFindUtils.findView(view, R.id.express_manage_selected);
        selectAllText = ViewFindUtils.findView(view, R.id.express_manage_select_all);

        mTitleBar.setTitle(R.string.express_manage_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_removed) {
            @Override
            public void performAction(View view) {
                startActivity(new Intent(activity, ExpressRemovedActivity.class));
            }
        });
        mTitleBar.setThirdAction(new TitleBar.AbstractAction(R.drawable.ic_action_archived) {
            @Override
            public void performAction(View view) {
                startActivity(new Intent(activity, ExpressArchivedActivity.class));
            }
        });

        mAdapter = new ExpressManageAdapter(activity);
        // VIP or store-verified users get 1000 items per page, others 200. The batch archive and
        // remove handlers also compare against this size to decide whether to reload.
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

        // Each tab's tag holds the list type string that onRefresh, onLoad and onEventMainThread
        // read. This fragment is the listener, so selecting a tab triggers a reload.
        ExpressUtils.initTabLayout(activity, mTabLayout, this);
        shipperCode = "";
        ViewFindUtils.setOnClickListener(view, R.id.express_home_filter, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity rather than from the fragment, so the result reaches
                // the activity first. The onActivityResult below only runs if the host passes the
                // result on.
                activity.startActivityForResult(new Intent(activity, CompanyListActivity.class).putExtra("showDelete", 1), CompanyListActivity.REQUEST_COMPANY);
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.express_manage_select_all, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between all and none. With 3 items and 3 selected it clears the
                // selection; with 3 items and 2 selected it selects all 3. An empty list never
                // counts as fully selected.
                if (mAdapter.getSelectList().size() == mAdapter.getList().size() && mAdapter.getList().size() != 0) {
                    mAdapter.setSelectList(null);
                } else {
                    mAdapter.setSelectList(mAdapter.getList());
                }
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.express_manage_batch_archive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the tap is ignored and no dialog opens.
                if (mAdapter.getSelectList().size() <= 0) {
                    return;
                }
                EasyAlertDialogFragment.newInstance()
                        .title(R.string.express_detail_array_archive)
                        .content(R.string.express_detail_tips_archive_message)
                        .positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment fragment, int which) {
                                LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_waiting).show(activity);
                                ExpressHttpClient.userExpressBatchArchive(activity, mAdapter.getSelectList(), new Consumer<EasyBaseEvent>() {
                                    @Override
                                    public void accept(EasyBaseEvent baseEvent) throws Throwable {
                                        // The loading dialog closes on every response. On a
                                        // nonzero code the list and the selection stay as they
                                        // were.
                                        LoadingDialogFragment.dismissCurrent(activity);
                                        if (baseEvent.code == 0) {
                                            // refreshItems has already dropped the archived rows
                                            // and emptied the selection, so the check compares
                                            // only the remaining count to the page size. Example:
                                            // 200 per page, 200 loaded, 5 archived leaves 195 <
                                            // 200, so a reload refills the page from the server.
                                            mAdapter.refreshItems();
                                            if (mAdapter.getList().size() - mAdapter.getSelectList().size() < mAdapter.getPageSize()) {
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
        ViewFindUtils.setOnClickListener(view, R.id.express_manage_batch_remove, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as batch archive: nothing selected means no dialog.
                if (mAdapter.getSelectList().size() <= 0) {
                    return;
                }
                EasyAlertDialogFragment.newInstance()
                        .title(R.string.express_detail_array_remove)
                        .content(R.string.express_detail_tips_remove_message)
                        .positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment fragment, int which) {
                                LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_waiting).show(activity);
                                ExpressHttpClient.userExpressBatchRemove(activity, mAdapter.getSelectList(), new Consumer<EasyBaseEvent>() {
                                    @Override
                                    public void accept(EasyBaseEvent baseEvent) throws Throwable {
                                        LoadingDialogFragment.dismissCurrent(activity);
                                        if (baseEvent.code == 0) {
                                            // Removal follows the same path as archiving: drop the
                                            // rows locally, then reload if the list fell below a
                                            // full page.
                                            mAdapter.refreshItems();
                                            if (mAdapter.getList().size() - mAdapter.getSelectList().size() < mAdapter.getPageSize()) {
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
        ViewFindUtils.setOnClickListener(view, R.id.express_manage_batch_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position of each entry is the `which` index tested below: 0 remark, 1 state,
                // 2 pin, 3 unpin.
                String[] items = new String[]{getString(R.string.express_manage_batch_remark), getString(R.string.express_manage_batch_remark_state), getString(R.string.express_manage_batch_toppping), getString(R.string.express_manage_batch_cancel_toppping)};
                EasyAlertDialogFragment.newInstance()
                        .title(R.string.express_manage_title)
                        .items(items, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment fragment, int which) {
                                // The selection is checked only after a menu entry is picked. With
                                // nothing selected the menu still opens, but choosing an entry
                                // does nothing.
                                if (mAdapter.getSelectList().size() <= 0) {
                                    return;
                                }
                                if (which == 0) {
                                    EasyInputDialogFragment.newInstance()
                                            .title(R.string.express_manage_batch_remark)
                                            .content("")
                                            .positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyInputDialogFragment.OnClickListener() {
                                                @Override
                                                public void onClick(EasyInputDialogFragment fragment, EditText editText) {
                                                    // An empty remark sends no request, but the keyboard
                                                    // is hidden either way.
                                                    if (!TextUtils.isEmpty(editText.getText())) {
                                                        LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_waiting).show(activity);
                                                        ExpressHttpClient.userExpressBatchRemark(activity, mAdapter.getSelectList(), editText.getText().toString(), "", new Consumer<EasyBaseEvent>() {
                                                            @Override
                                                            public void accept(EasyBaseEvent baseEvent) throws Throwable {
                                                                LoadingDialogFragment.dismissCurrent(activity);
                                                                if (baseEvent.code == 0) {
                                                                    onRefresh();
                                                                }
                                                            }
                                                        });
                                                    }
                                                    KeyboardUtils.hideKeyboard(editText);
                                                }
                                            })
                                            .show(activity);
                                }
                                // 物流状态
                                if (which == 1) {
                                    // Only the descriptions are shown. The value sent comes from
                                    // express_state_list at the same index, so both arrays must
                                    // keep the same order and length.
                                    String[] stateItems = activity.getResources().getStringArray(R.array.express_state_desc_list);
                                    EasyAlertDialogFragment.newInstance()
                                            .title(R.string.express_detail_array_remark_state_as)
                                            .items(stateItems, new EasyAlertDialogFragment.OnClickListener() {
                                                @Override
                                                public void onClick(EasyAlertDialogFragment fragment, int which) {
                                                    LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_waiting).show(activity);
                                                    String state = activity.getResources().getStringArray(R.array.express_state_list)[which];
                                                    ExpressHttpClient.userExpressBatchRemarkState(activity, mAdapter.getSelectList(), state, new Consumer<EasyBaseEvent>() {
                                                        @Override
                                                        public void accept(EasyBaseEvent baseEvent) throws Throwable {
                                                            LoadingDialogFragment.dismissCurrent(activity);
                                                            if (baseEvent.code == 0) {
                                                                onRefresh();
                                                            }
                                                        }
                                                    });
                                                }
                                            })
                                            .show(activity);
                                }
                                if (which == 2) {
                                    LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_waiting).show(activity);
                                    // Passes 1 for the pin entry. The unpin entry below sends 0
                                    // through the same call.
                                    ExpressHttpClient.userExpressBatchTopping(activity, mAdapter.getSelectList(), 1, new Consumer<EasyBaseEvent>() {
                                        @Override
                                        public void accept(EasyBaseEvent baseEvent) throws Throwable {
                                            LoadingDialogFragment.dismissCurrent(activity);
                                            if (baseEvent.code == 0) {
                                                onRefresh();
                                            }
                                        }
                                    });
                                }
                                if (which == 3) {
                                    LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_waiting).show(activity);
                                    ExpressHttpClient.userExpressBatchTopping(activity, mAdapter.getSelectList(), 0, new Consumer<EasyBaseEvent>() {
                                        @Override
                                        public void accept(EasyBaseEvent baseEvent) throws Throwable {
                                            LoadingDialogFragment.dismissCurrent(activity);
                                            if (baseEvent.code == 0) {
                                                onRefresh();
                                            }
                                        }
                                    });
                                }
                            }
                        })
                        .show(activity);
            }
        });

        activity.setNavigationBar(ContextCompat.getColor(activity, cn.drabevex.android.R.color.bottomnavbar_background), ViewFindUtils.findView(view, R.id.express_manage_layout), null);
    }

    /**
     * The label rule matches the select-all click handler: "cancel" only when every item of a
     * non-empty list is selected. The adapter calls this after every selection change, so the
     * count and label stay in step.
     */
    public void setSelectedCountText() {
        selectedCountText.setText(String.format(activity.getString(R.string.express_manage_selected), mAdapter.getSelectList().size() + ""));
        if (mAdapter.getSelectList().size() == mAdapter.getList().size() && mAdapter.getList().size() != 0) {
            selectAllText.setText(R.string.express_manage_select_cancel);
        } else {
            selectAllText.setText(R.string.express_manage_select_all);
        }
    }

    @Override
    public void onInitData() {
        // When offline, the loading layout shows a no-network message whose tap runs onInitData
        // again. Nothing is requested until the network is reachable.
        if (NetworkUtils.isConnected(activity)) {
            setSelectedCountText();
            mLoadingLayout.showLoadingText("");
            // A saved tab index other than 0 that fits the tab count is selected, and the
            // resulting tab callback performs the load. Index 0 or an out-of-range value loads the
            // current tab directly, so each path starts exactly one load.
            int tabIndex = UserBaseUtils.getVipConfig(activity, "setting_home_tab_index", 0);
            if (tabIndex != 0 && tabIndex < mTabLayout.getTabCount()) {
                mTabLayout.selectTab(mTabLayout.getTabAt(tabIndex));
            } else {
                onRefresh();
            }
        } else {
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The selection belonged to the previous tab's list, so it is cleared before that list is
        // replaced.
        mAdapter.setSelectList(null);
        onRefresh();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Tapping the current tab again works as a manual reload and also clears the selection.
        mAdapter.setSelectList(null);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Responses and tab events can arrive after the activity is gone. Returning early avoids
        // touching dead views.
        if (ActivityUtils.isDestroyed(activity)) return;

        //刷新Tablayout
        ExpressUtils.initTabLayout(activity, mTabLayout, this);

        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }
        // Cancels a pending refresh or load-more, so only the latest request can reach
        // onEventMainThread.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The type is captured for the callback, so onEventMainThread can drop the response if the
        // user has switched tabs since.
        String type = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getTag().toString();
        // A refresh always asks for page 1 with the current company filter and page size.
        disposable = ExpressHttpClient.userExpressList(activity, type, shipperCode, mAdapter.getPageSize(), 1, new Consumer<EasyListEvent<Express>>() {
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
        // The handle is kept in disposable, so a later onRefresh cancels this request and onResume
        // sees it as pending.
        disposable = ExpressHttpClient.userExpressList(activity, type, shipperCode, mAdapter.getPageSize(), mAdapter.getPage() + 1, new Consumer<EasyListEvent<Express>>() {
            @Override
            public void accept(EasyListEvent<Express> expressEasyListEvent) throws Throwable {
                // The page number is read again when the response arrives. It still equals the
                // page requested, because a refresh in between disposes this request.
                onEventMainThread(expressEasyListEvent, type, mAdapter.getPage() + 1);
            }
        });
    }

    public void onEventMainThread(EasyListEvent<Express> pageEasyEvent, final String type, final int page) {
        // Drops the response when the fragment has been detached, or when the tab has changed
        // since the request was sent, so a late page never fills the wrong list.
        if (!isAdded()) return;
        String currentType = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getTag().toString();
        if (!TextUtils.equals(currentType, type)) {
            return;
        }
        //更新TabLayout
        ExpressUtils.updateTabLayout(activity, mTabLayout, pageEasyEvent);

        // Null entries and entries without a company are filtered out before display. Rows are
        // built with the company logo and name, and entries failing this check never reach
        // convert.
        List<Express> expressList = new ArrayList<>();
        if (pageEasyEvent != null && pageEasyEvent.list != null && pageEasyEvent.list.size() > 0) {
            for (Express express : pageEasyEvent.list) {
                if (express != null && express.getCompany() != null) {
                    expressList.add(express);
                }
            }
        }

        // setPageItems receives the response code, message and page number together with the
        // loading and refresh views. Its retry click reruns onInitData, which repeats the network
        // check.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, pageEasyEvent.code, pageEasyEvent.message, expressList, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
        // A successful response that leaves the list empty replaces the loading layout's content
        // with the empty-list text.
        if (pageEasyEvent.code == 0 && mAdapter.getList().size() <= 0) {
            mLoadingLayout.showText(getString(R.string.express_list_empty));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return only when the fragment is visible and no request is pending. This
        // picks up changes made in the detail, removed or archived screens.
        if (getUserVisibleHint() && (disposable == null || disposable.isDisposed())) {
            onRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the company picker with RESULT_OK are handled here. Everything else
        // goes to the superclass.
        if (!ActivityUtils.isDestroyed(activity) && requestCode == CompanyListActivity.REQUEST_COMPANY && resultCode == Activity.RESULT_OK) {
            // A result carrying a company sets it as the filter. A result without one clears the
            // filter back to the default icon. An empty or unparsable company string changes
            // nothing.
            if (data != null && data.hasExtra("company")) {
                String companyString = data.getStringExtra("company");
                if (!TextUtils.isEmpty(companyString)) {
                    Company company = GsonUtils.fromJson(companyString, Company.class);
                    if (company != null) {
                        // Caches the chosen company as JSON under "company_" plus its shipper code
                        // before applying it as the filter.
                        PreferencesUtils.set(activity, "company_" + company.getShipperCode(), GsonUtils.toJson(company));
                        GlideUtils.with(activity).load(company.getLogo()).roundedCorners(DimenUtils.dp2px(activity, 5)).into(filterImageView);
                        shipperCode = company.getShipperCode();
                        mRefreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                }
            } else {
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
     * Builds on CommonHeaderFooterAdapter, which provides the item list, current page and page
     * size, and adds a list of selected items. Every change to the selection updates the
     * fragment's count label.
     */
    public class ExpressManageAdapter extends CommonHeaderFooterAdapter<Express> {
        protected ArrayList<Express> selectList = new ArrayList<>();

        public ExpressManageAdapter(EasyActivity activity) {
            super(activity, R.layout.express_manage_list_item);
        }

        public ArrayList<Express> getSelectList() {
            return selectList;
        }

        /**
         * Rebuilds the selection from newList. It keeps only items found in the current list
         * (matched by contains) and skips duplicates, so passing null clears it. Passing getList()
         * selects everything, because the loop reads that list and writes only to the selection.
         */
        public void setSelectList(List<Express> newList) {
            getSelectList().clear();
            for (int i = 0; newList != null && i < newList.size(); i++) {
                if (getList() != null && getList().contains(newList.get(i)) && !getSelectList().contains(newList.get(i))) {
                    getSelectList().add(newList.get(i));
                }
            }
            setSelectedCountText();
            notifyDataSetChanged();
        }

        /**
         * Removes the selected rows from the shown list in place and empties the selection, so the
         * screen updates without waiting for a reload.
         */
        public void refreshItems() {
            List<Express> newList = new ArrayList<>();
            for (Express e : getList()) {
                if (!getSelectList().contains(e)) {
                    newList.add(e);
                }
            }
            getSelectList().clear();
            getList().clear();
            getList().addAll(newList);
            setSelectedCountText();
            notifyDataSetChanged();
        }

        /**
         * Toggles one item. Only the given row is redrawn, while the count label is updated for
         * the whole selection.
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
        public void convert(ViewHolder holder, final Express item, final int position) {
            if (item == null) return;

            // A remark image is used only when it is a non-empty http or https URL, as checked by
            // URLUtil.isNetworkUrl. Otherwise the company logo is shown, with a default
            // placeholder while loading.
            String remarkImage = !TextUtils.isEmpty(item.getRemarkImage()) && URLUtil.isNetworkUrl(item.getRemarkImage()) ? item.getRemarkImage() : ExpressUtils.getCompanyLogo(activity, item.getCompany());
            GlideUtils.with(activity).load(remarkImage).placeholder(R.drawable.company_default).roundedCorners(DimenUtils.dp2px(activity, 5)).into(holder.getView(R.id.express_manage_list_item_company_logo));
            holder.setText(R.id.express_manage_list_item_remark, item.getRemark());
            holder.setVisible(R.id.express_manage_list_item_remark, !TextUtils.isEmpty(item.getRemark()));
            holder.setTextFt(R.id.express_manage_list_item_expressno, ExpressUtils.getCompanySubName(activity, item.getCompany()) + " " + item.getExpressNo());
            // Shows stateDesc, plus stateDescEx in parentheses when it is present and different,
            // in the state's color, then the route when a send city exists. Example: "In transit",
            // "Departed", cities A and B give "In transit(Departed)  A -> B".
            Spanny stateDescSpanny = new Spanny(item.getStateDesc() + (!TextUtils.isEmpty(item.getStateDescEx()) && !TextUtils.equals(item.getStateDesc(), item.getStateDescEx()) ? "(" + item.getStateDescEx() + ")" : ""), new ForegroundColorSpan(ExpressUtils.stateTextColor(item.getStateColor(), item.getState()))).append("  ").append(!TextUtils.isEmpty(item.getSendCity()) ? item.getSendCity() + " -> " + item.getReceiveCity() : "");
            holder.setTextFt(R.id.express_manage_list_item_state_desc, stateDescSpanny);

            // List mode 1, the default, gives the transport line two rows and may show the extra
            // description row. Any other mode uses one row and always hides it.
            if (UserBaseUtils.getVipConfig(activity, "setting_home_list_mode", 1) == 1) {
                TextView contentView = holder.getView(R.id.express_manage_list_item_transport_content);
                contentView.setMaxLines(2);
                // States 300–399 and 406 show the effective description. Other states show the
                // day-hour description, with the stagnation note appended when present, or hide
                // the row when there is none.
                if ((item.getState() >= 300 && item.getState() < 400) || item.getState() == 406) {
                    holder.setVisibility(R.id.express_manage_list_item_effective_desc, View.VISIBLE);
                    holder.setTextFt(R.id.express_manage_list_item_effective_desc, activity.getString(R.string.express_detail_effective_desc_tip) + ": " + item.getEffectiveDesc());
                } else if (!TextUtils.isEmpty(item.getDayHourDesc())) {
                    holder.setVisibility(R.id.express_manage_list_item_effective_desc, View.VISIBLE);
                    holder.setTextFt(R.id.express_manage_list_item_effective_desc, activity.getString(R.string.express_detail_day_hour_desc_tip) + ": " + item.getDayHourDesc());
                    if (!TextUtils.isEmpty(item.getStagnateDesc())) {
                        holder.appendFt(R.id.express_manage_list_item_effective_desc, "(" + activity.getString(R.string.express_detail_stagnate_desc_tip) + ": " + item.getStagnateDesc() + ")");
                    }
                } else {
                    holder.setVisibility(R.id.express_manage_list_item_effective_desc, View.GONE);
                }
            } else {
                TextView contentView = holder.getView(R.id.express_manage_list_item_transport_content);
                contentView.setMaxLines(1);
                holder.setVisibility(R.id.express_manage_list_item_effective_desc, View.GONE);
            }
            // Shows the newest transport entry, assumed to be first, as a relative time plus its
            // content, with full-width brackets replaced by ASCII ones. Shipper codes SF, ZTO and
            // KYSY without a phone4Code get a red prompt to enter the code instead.
            if (item.getTransports() != null && item.getTransports().size() > 0) {
                holder.setTextFt(R.id.express_manage_list_item_transport_content, ExpressUtils.formatRelativeTime(activity, item.getTransports().get(0).getTime()) + " | " + item.getTransports().get(0).getContent().replace("【", "[").replace("】", "]"));
            } else if (TextUtils.isEmpty(item.getPhone4Code()) && (TextUtils.equals(item.getShipperCode(), "SF") || TextUtils.equals(item.getShipperCode(), "ZTO") || TextUtils.equals(item.getShipperCode(), "KYSY"))) {
                holder.setText(R.id.express_manage_list_item_transport_content, new Spanny(activity.getString(R.string.express_detail_input_phone_4_code), new ForegroundColorSpan(Color.RED)));
            } else {
                holder.setText(R.id.express_manage_list_item_transport_content, R.string.express_detail_empty);
            }
            // Selection is shown on both the checkbox and the whole row, so rebinding a recycled
            // view always reflects the current selection.
            holder.setSelected(R.id.express_manage_list_item_select, getSelectList().contains(item));
            holder.itemView.setSelected(getSelectList().contains(item));
            holder.setOnClickListener(R.id.express_manage_list_item_select, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(item, position);
                }
            });
            // Tapping the logo toggles selection just like the checkbox. Only the right-hand area
            // opens the detail screen.
            holder.setOnClickListener(R.id.express_manage_list_item_company_logo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(item, position);
                }
            });
            holder.setOnClickListener(R.id.express_manage_list_item_right_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the shipment's identifying fields and remark to the detail screen.
                    // The numeric state is sent as a string.
                    activity.startActivity(new Intent(activity, ExpressDetailActivity.class).putExtra("expressNo", item.getExpressNo()).putExtra("shipperCode", item.getShipperCode()).putExtra("phone4Code", item.getPhone4Code()).putExtra("remark", item.getRemark()).putExtra("remarkImage", item.getRemarkImage()).putExtra("state", "" + item.getState()));
                }
            });
        }
    }
}
