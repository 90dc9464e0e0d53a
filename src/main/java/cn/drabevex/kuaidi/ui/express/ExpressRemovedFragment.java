/*
 * Shows the user's removed express items in a tabbed list with pull-to-refresh and paging, and
 * lets the user select items to recover or delete them in batch. onRefresh asks
 * ExpressHttpClient.userExpressRemovedList for page 1 and onLoad asks for the next page. Both keep
 * a single Disposable, so a newer request cancels the older one, and both send replies to
 * onEventMainThread, which drops replies for a tab that is no longer selected. The inner adapter
 * owns the selection, and each selection change calls setSelectedCountText to refresh the counter
 * and the select-all label. A company filter picked in CompanyListActivity arrives through
 * onActivityResult, is kept in shipperCode and is sent with every list request.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the refresh listener, the load-more listener and the tab listener for its own views, so
 * a pull, a scroll to the end and a tab change all lead to onRefresh or onLoad.
 */
public class ExpressRemovedFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener, TabLayout.OnTabSelectedListener {
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private TabLayout mTabLayout;
    protected ImageView filterImageView;
    /**
     * Holds the one list request in flight. onRefresh and onLoad dispose it before starting
     * another, and onResume reads it to tell whether a load is still running.
     */
    private Disposable disposable;
    private TextView selectedCountText;
    private TextView selectAllText;
    private View removedLayout;
    private ExpressManageAdapter mAdapter;
    /**
     * Holds the company filter sent with each list request; an empty string means no filter.
     */
    private String shipperCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.express_removed_fragment, container, false);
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
        selectedCountText = ViewFindUtils.findView(view, R.id.express_removed_selected);
        selectAllText = ViewFindUtils.findView(view, R.id.express_removed_select_all);
        removedLayout = ViewFindUtils.findView(view, R.id.express_removed_layout);

        mTitleBar.setTitle(R.string.user_mine_removed);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        mAdapter = new ExpressManageAdapter(activity);
        // VIP or store-verified users get 1000 items per page and others get 200. The page size
        // also decides, after a batch delete, whether the list is reloaded.
        if(UserBaseUtils.isVip(activity) || EasyPreferences.isStoreVerify(activity)){
            mAdapter.setPageSize(1000);
        }else{
            mAdapter.setPageSize(200);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setRefreshEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
        ExpressUtils.initTabLayout(activity, mTabLayout, this);
        // Starts with no filter before onInitData makes its first request.
        shipperCode = "";
        ViewFindUtils.setOnClickListener(view, R.id.express_home_filter, v->{
            // The chosen company comes back under CompanyListActivity.REQUEST_COMPANY and is
            // handled in onActivityResult.
            activity.startActivityForResult(new Intent(activity, CompanyListActivity.class).putExtra("showDelete", 1), CompanyListActivity.REQUEST_COMPANY);
        });

        ViewFindUtils.setOnClickListener(view, R.id.express_removed_select_all, v->{
            // Toggles between all and none. A non-empty list with every item selected is cleared;
            // otherwise the whole list is selected. On an empty list the check fails, and
            // setSelectList then adds nothing.
            if(mAdapter.getSelectList().size() == mAdapter.getList().size() && mAdapter.getList().size() != 0){
                mAdapter.setSelectList(null);
            }else{
                mAdapter.setSelectList(mAdapter.getList());
            }
        });

        ViewFindUtils.setOnClickListener(view, R.id.express_removed_batch_recover, v->{
            // Opens no dialog when nothing is selected.
            if(mAdapter.getSelectList().size() <= 0){
                return;
            }
            EasyAlertDialogFragment.newInstance().title(R.string.express_removed_recover)
                    .content(R.string.express_removed_recover_message)
                    .positiveButton(cn.drabevex.android.R.string.dialog_ok, (dialog, which)->{
                        LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_waiting).show(activity);
                        // Passes the adapter's live selection list, which stays unchanged until
                        // this callback clears it.
                        ExpressHttpClient.userExpressBatchRecover(activity, mAdapter.getSelectList(), (event)->{
                            LoadingDialogFragment.dismissCurrent(activity);
                            if(event.code == 0){
                                // A successful recover drops the selection and reloads from page
                                // 1, because recovered items leave this list on the server.
                                mAdapter.setSelectList(null);
                                onRefresh();
                            }
                        });
                    })
                    .negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                    .show(activity);
        });

        ViewFindUtils.setOnClickListener(view, R.id.express_removed_batch_delete, v->{
            if(mAdapter.getSelectList().size() <= 0){
                return;
            }
            EasyAlertDialogFragment.newInstance().title(R.string.express_removed_delete)
                    .content(R.string.express_removed_delete_message)
                    .positiveButton(cn.drabevex.android.R.string.dialog_ok, (dialog, which)->{
                        LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_waiting).show(activity);
                        ExpressHttpClient.userExpressBatchDelete(activity, mAdapter.getSelectList(), (event)->{
                            LoadingDialogFragment.dismissCurrent(activity);
                            if(event.code == 0){
                                // Drops the deleted rows locally instead of reloading, and clears
                                // the selection.
                                mAdapter.refreshItems();
                                // refreshItems has already emptied the selection, so this compares
                                // the remaining count with the page size. With 200 per page and
                                // 200 loaded, deleting 3 leaves 197 < 200, so page 1 is reloaded
                                // to fill the gap.
                                if(mAdapter.getList().size() - mAdapter.getSelectList().size() < mAdapter.getPageSize()){
                                    onRefresh();
                                }
                            }
                        });
                    })
                    .negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                    .show(activity);
        });

        activity.setNavigationBar(ContextCompat.getColor(activity, cn.drabevex.android.R.color.bottomnavbar_background), ViewFindUtils.findView(view, R.id.express_removed_layout), null);
    }

    /**
     * Fills the selected count into the format string. The label shows the cancel text only when
     * the list is non-empty and fully selected, the same test the select-all click uses. Every
     * adapter method that changes the selection calls this.
     */
    public void setSelectedCountText(){
        selectedCountText.setText(String.format(activity.getString(R.string.express_manage_selected), ""+mAdapter.getSelectList().size()));
        if(mAdapter.getSelectList().size() == mAdapter.getList().size() && mAdapter.getList().size() != 0){
            selectAllText.setText(R.string.express_manage_select_cancel);
        }else{
            selectAllText.setText(R.string.express_manage_select_all);
        }
    }

    @Override
    public void onInitData() {
        // When offline, shows a no-network message whose click runs onInitData again.
        if (NetworkUtils.isConnected(activity)) {
            setSelectedCountText();
            mLoadingLayout.showLoadingText("");
            // A non-zero tab index within range is selected, and the tab listener then clears the
            // selection and refreshes. Index 0 or an out-of-range value refreshes directly, so
            // either path loads data once.
            int tabIndex = UserBaseUtils.getVipConfig(activity, "setting_home_tab_index", 0);
            if(tabIndex != 0 && tabIndex < mTabLayout.getTabCount()){
                mTabLayout.selectTab(mTabLayout.getTabAt(tabIndex));
            }else{
                onRefresh();
            }
        } else {
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), v -> onInitData());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // The selection is cleared before the reload, since the rows it refers to are about to be
        // replaced.
        mAdapter.setSelectList(null);
        onRefresh();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        mAdapter.setSelectList(null);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Skips loading once the host activity is destroyed.
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        ExpressUtils.initTabLayout(activity, mTabLayout, this);
        if(!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }
        // Cancels any earlier list or page request, so its reply cannot overwrite the fresh page
        // 1.
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        // The selected tab's tag is the list type sent to the server. It is captured so the reply
        // can be matched against the tab that is selected when it arrives.
        String type = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getTag().toString();
        disposable = ExpressHttpClient.userExpressRemovedList(activity, type, shipperCode, mAdapter.getPageSize(), 1, (event)->{
            onEventMainThread(event, type, 1);
        });
    }

    @Override
    public void onLoad() {
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        String type = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getTag().toString();
        // Requests the page after the last loaded one. The callback computes the page again from
        // getPage() when the reply arrives, and a newer onRefresh or onLoad disposes this request
        // first.
        disposable = ExpressHttpClient.userExpressRemovedList(activity, type, shipperCode, mAdapter.getPageSize(), mAdapter.getPage() + 1, (event)->{
            onEventMainThread(event, type, mAdapter.getPage() + 1);
        });
    }

    public void onEventMainThread(EasyListEvent<Express> event, String type, int page) {
        // Ignores replies that arrive after the fragment is detached.
        if (!isAdded()) {
            return;
        }
        // Drops a reply whose list type no longer matches the selected tab, so a slow answer for
        // an old tab cannot fill the current one.
        if(!TextUtils.equals(mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getTag().toString(), type)){
            return;
        }
        ExpressUtils.updateTabLayout(activity, mTabLayout, event);
        List<Express> items = new ArrayList<>();
        // Keeps only non-null items that have a company, because convert builds each row from
        // item.getCompany().
        if (event != null && event.list != null && event.list.size() > 0) {
            for(Express item : event.list){
                if(item != null && item.getCompany() != null){
                    items.add(item);
                }
            }
        }
        // The adapter applies the code, message and items for this page number to the list,
        // loading and refresh views; its retry click runs onInitData.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, items, page, v -> onInitData());
        // A successful reply that leaves the list empty shows the empty-list text.
        if (event.code == 0 && mAdapter.getList().size() <= 0) {
            mLoadingLayout.showText(getString(R.string.express_list_empty2));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the fragment becomes visible and no request is running, it reloads. An in-flight
        // request is left alone rather than restarted.
        if (getUserVisibleHint()) {
            if (disposable == null || disposable.isDisposed()) {
                onRefresh();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only an OK result for the company request while the activity is alive;
        // everything else goes to super.
        if(!ActivityUtils.isDestroyed(activity) && requestCode == CompanyListActivity.REQUEST_COMPANY && resultCode == Activity.RESULT_OK){
            if(data != null && data.hasExtra("company")){
                String companyString = data.getStringExtra("company");
                if(!TextUtils.isEmpty(companyString)){
                    // A company extra that is empty or does not parse changes nothing, so the
                    // current filter stays.
                    Company company = GsonUtils.fromJson(companyString, Company.class);
                    if(company != null){
                        // Stores the company JSON under "company_" plus its shipper code, shows
                        // its logo on the filter button, then reloads filtered by that code.
                        PreferencesUtils.set(activity, "company_" + company.getShipperCode(), GsonUtils.toJson(company));
                        GlideUtils.with(activity).load(company.getLogo()).roundedCorners(DimenUtils.dp2px(activity, 5)).into(filterImageView);
                        shipperCode = company.getShipperCode();
                        mRefreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                }
            }else{
                // An OK result without a company extra clears the filter, restores the filter icon
                // and reloads everything.
                GlideUtils.with(activity).load(R.drawable.ic_filter).roundedCorners(DimenUtils.dp2px(activity, 5)).into(filterImageView);
                shipperCode = "";
                mRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The selection list is read directly by the fragment's batch actions. Membership is tested
     * with contains, so it relies on Express equality.
     */
    public class ExpressManageAdapter extends CommonHeaderFooterAdapter<Express> {
        ArrayList<Express> selectList = new ArrayList<>();

        public ExpressManageAdapter(EasyActivity activity) {
            super(activity, R.layout.express_manage_list_item);
        }

        public ArrayList<Express> getSelectList(){
            return selectList;
        }

        /**
         * Rebuilds the selection from the given list, keeping only items present in the current
         * list and skipping duplicates. Null clears the selection, and passing getList() selects
         * every row. All rows are then redrawn.
         */
        public void setSelectList(List<Express> list){
            getSelectList().clear();
            for(int i = 0;list != null && i < list.size();i ++){
                if(getList() != null && getList().contains(list.get(i)) && !getSelectList().contains(list.get(i))){
                    getSelectList().add(list.get(i));
                }
            }
            setSelectedCountText();
            notifyDataSetChanged();
        }

        /**
         * Replaces the list with the items that were not selected, then empties the selection. An
         * unselected list stays the same.
         */
        public void refreshItems(){
            List<Express> items = new ArrayList<>();
            for (Express item : getList()){
                if(!getSelectList().contains(item)){
                    items.add(item);
                }
            }
            getSelectList().clear();
            getList().clear();
            getList().addAll(items);
            setSelectedCountText();
            notifyDataSetChanged();
        }

        /**
         * Toggles one item and redraws only its position.
         */
        public void select(Express item, int position){
            if(getSelectList().contains(item)){
                getSelectList().remove(item);
            }else{
                getSelectList().add(item);
            }
            setSelectedCountText();
            notifyItemChanged(position);
        }

        @Override
        public void convert(ViewHolder holder, Express item, int position) {
            if(item == null){
                return;
            }
            // Uses the remark image when it is a non-empty network URL and the company logo
            // otherwise, with a default picture while loading.
            GlideUtils.with(activity)
                    .load(!TextUtils.isEmpty(item.getRemarkImage()) && URLUtil.isNetworkUrl(item.getRemarkImage())?item.getRemarkImage():ExpressUtils.getCompanyLogo(activity, item.getCompany()))
                    .placeholder(R.drawable.company_default)
                    .roundedCorners(DimenUtils.dp2px(activity, 5))
                    .into(holder.getView(R.id.express_manage_list_item_company_logo));
            holder.setText(R.id.express_manage_list_item_remark, item.getRemark());
            holder.setVisible(R.id.express_manage_list_item_remark, !TextUtils.isEmpty(item.getRemark()));
            holder.setTextFt(R.id.express_manage_list_item_expressno, ExpressUtils.getCompanySubName(activity, item.getCompany()) + " " + item.getExpressNo());
            // Appends the extra state text in parentheses only when it is non-empty and differs
            // from the main text, colours this part by state, and appends the route when a send
            // city is present.
            holder.setTextFt(R.id.express_manage_list_item_state_desc, new Spanny(
                    item.getStateDesc()
                            + (!TextUtils.isEmpty(item.getStateDescEx()) && !TextUtils.equals(item.getStateDesc(), item.getStateDescEx())?("(" + item.getStateDescEx() + ")"):""),
                    new ForegroundColorSpan(ExpressUtils.stateTextColor(item.getStateColor(), item.getState())))
                    .append("  ")
                    .append(!TextUtils.isEmpty(item.getSendCity()) ? (item.getSendCity() + " -> " + item.getReceiveCity()) : "")
            );

            // List mode 1, the default, allows two lines of transport text and may show the
            // effective or day-hour line. Any other mode uses one line and hides that line.
            int listMode = UserBaseUtils.getVipConfig(activity, "setting_home_list_mode", 1);
            if(listMode == 1) {
                ((TextView)holder.getView(R.id.express_manage_list_item_transport_content)).setMaxLines(2);
                // States 300 to 399, and 406, show the effective description. Other states show
                // the day-hour description when there is one, with the stagnation text appended if
                // present; otherwise the line is hidden.
                if (item.getState() >= 300 && item.getState() < 400 || item.getState() == 406) {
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
            }else {
                ((TextView)holder.getView(R.id.express_manage_list_item_transport_content)).setMaxLines(1);
                holder.setVisibility(R.id.express_manage_list_item_effective_desc, View.GONE);
            }

            if (item.getTransports() != null && item.getTransports().size() > 0) {
                // Shows the first transport entry's relative time and content, with full-width
                // brackets changed to ASCII ones.
                holder.setTextFt(R.id.express_manage_list_item_transport_content, ExpressUtils.formatRelativeTime(activity, item.getTransports().get(0).getTime()) + " | " + item.getTransports().get(0).getContent().replace("【", "[").replace("】", "]"));
            } else {
                // With no transport entries, items from SF, ZTO or KYSY that lack a phone4Code get
                // a red prompt to enter it; all others get the empty-tracking text.
                if(TextUtils.isEmpty(item.getPhone4Code()) && (TextUtils.equals(item.getShipperCode(), "SF") || TextUtils.equals(item.getShipperCode(), "ZTO") || TextUtils.equals(item.getShipperCode(), "KYSY"))){
                    holder.setText(R.id.express_manage_list_item_transport_content, new Spanny(activity.getString(R.string.express_detail_input_phone_4_code), new ForegroundColorSpan(Color.RED)));
                }else {
                    holder.setText(R.id.express_manage_list_item_transport_content, R.string.express_detail_empty);
                }
            }
            // The checkbox and the whole row both reflect whether the item is selected.
            holder.setSelected(R.id.express_manage_list_item_select, getSelectList().contains(item));
            holder.itemView.setSelected(getSelectList().contains(item));
            // Tapping the select box or the logo toggles the selection, while tapping the right
            // side opens the detail screen instead.
            holder.setOnClickListener(R.id.express_manage_list_item_select, v->{
                select(item, position);
            });
            holder.setOnClickListener(R.id.express_manage_list_item_company_logo, v->{
                select(item, position);
            });
            holder.setOnClickListener(R.id.express_manage_list_item_right_layout, v->{
                // Passes the item's fields as extras, with state sent as a string.
                activity.startActivity(new Intent(activity, ExpressDetailActivity.class)
                        .putExtra("expressNo", item.getExpressNo())
                        .putExtra("shipperCode", item.getShipperCode())
                        .putExtra("phone4Code", item.getPhone4Code())
                        .putExtra("remark", item.getRemark())
                        .putExtra("remarkImage", item.getRemarkImage())
                        .putExtra("state", "" + item.getState()));
            });
        }
    }
}
