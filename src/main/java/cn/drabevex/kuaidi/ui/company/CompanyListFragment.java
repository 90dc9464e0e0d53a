/*
 * Shows a searchable, paged list of companies fetched over the network and hands the one the user
 * taps back to the hosting activity. onViewCreated reads the string arguments, wires the search
 * box, the title bar and the adapter, and registers this fragment for pull-to-refresh and
 * load-more. Every keystroke and every pull calls onRefresh, which cancels any pending request and
 * asks for page 1. Scrolling calls onLoad for the next page. Both requests end in
 * onCompanyListResult, which gives the rows to the adapter and then finds where the "hot" and
 * "more" section labels go, so that convert can draw them.
 */
package cn.drabevex.kuaidi.ui.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.util.ExpressUtils;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class CompanyListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener{
    private String expressNo;
    private String shipperCode;
    private int flag;
    private String hasPhone;
    private String hasUrl;
    private String hasKefuurl;

    /**
     * Index of the first row with getHot() == 1, and of the first row without it. -1 means no such
     * row has been found yet. For rows hot, hot, normal the scan gives hotPosition 0 and
     * allPosition 2.
     */
    private int hotPosition = -1;
    private int allPosition = -1;

    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private TitleBar mTitleBar;
    private EditText searchView;
    private ImageView searchDeleteView;
    private RecyclerView mRecyclerView;
    private CommonAdapter<Company> mAdapter;

    /**
     * Holds the single request in flight. onRefresh and onLoad both dispose the old one before
     * starting a new one, so a slow reply to an older query cannot overwrite the rows of a newer
     * one.
     */
    private Disposable disposable;

    /**
     * Stores values for keys that onViewCreated later reads from the arguments. The "1" for flag
     * and for showBackAction matches the fallbacks used there.
     */
    public CompanyListFragment() {
        put("expressNo", "");
        put("shipperCode", "");
        put("flag", "1");
        put("showBackAction", "1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.company_list_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mRecyclerView = ViewFindUtils.findView(view, cn.drabevex.android.R.id.swipe_target);
        searchView = ViewFindUtils.findView(view, R.id.company_list_search_input);
        searchDeleteView = ViewFindUtils.findView(view, R.id.company_list_search_delete);

        expressNo = BundleUtils.getExtra(getArguments(), "expressNo", "");
        shipperCode = BundleUtils.getExtra(getArguments(), "shipperCode", "");
        // Every argument is read as a string. flag is parsed with Integer.parseInt, so a value
        // that is not a number throws NumberFormatException.
        flag = Integer.parseInt(BundleUtils.getExtra(getArguments(), "flag", "1"));
        hasPhone = BundleUtils.getExtra(getArguments(), "hasPhone", "");
        hasUrl = BundleUtils.getExtra(getArguments(), "hasUrl", "");
        hasKefuurl = BundleUtils.getExtra(getArguments(), "hasKefuurl", "");

        mTitleBar.setTitle(R.string.choose_company);
        // The back action is hidden only when showBackAction is exactly "0". A missing key falls
        // back to "", and the back action is still shown.
        if(!TextUtils.equals(BundleUtils.getExtra(getArguments(), "showBackAction", ""), "0")){
            mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        }
        // The delete button appears only when showDelete parses to 1. Pressing it returns
        // RESULT_OK with no intent data, whereas a row tap also attaches an intent.
        if(Integer.parseInt(BundleUtils.getExtra(getArguments(), "showDelete", "0")) == 1){
            mTitleBar.setRightAction(new TitleBar.AbstractAction(cn.drabevex.android.R.drawable.ic_action_delete) {
                @Override
                public void performAction(View view) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.onBackPressed();
                }
            });
        }
        searchView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        searchView.setFocusable(true);
        searchDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setText("");
            }
        });
        // A new search starts on every text change. Because onRefresh disposes the previous
        // request, only the results for the latest text reach the list.
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onRefresh();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the box holds at least one character.
                if(s.length() <= 0){
                    searchDeleteView.setVisibility(View.GONE);
                }else{
                    searchDeleteView.setVisibility(View.VISIBLE);
                }
            }
        });
        mAdapter = new CommonAdapter<Company>(activity, R.layout.company_list_item) {
            @Override
            public void convert(ViewHolder holder, final Company item, int position) {
                if(item != null){
                    // Only the first hot row and the first non-hot row show a section label. Every
                    // other row hides the label view.
                    if(position == hotPosition){
                        holder.setVisible(R.id.company_list_item_letter, true);
                        holder.setText(R.id.company_list_item_letter,R.string.company_type_hot);
                    }else if(position == allPosition){
                        holder.setVisible(R.id.company_list_item_letter, true);
                        holder.setText(R.id.company_list_item_letter,R.string.company_type_more);
                    }else{
                        holder.setVisible(R.id.company_list_item_letter, false);
                        holder.setText(R.id.company_list_item_letter,R.string.company_type_more);
                    }
                    holder.setTextFt(R.id.company_list_item_name, ExpressUtils.getCompanyName(activity, item));
                    ImageView logoView = holder.getView(R.id.company_list_item_logo);
                    // Appending "" turns a null logo into the string "null", so load always gets a
                    // String.
                    GlideUtils.with(activity)
                            .load(item.getLogo() + "")
                            .placeholder(R.drawable.company_default)
                            .roundedCorners(DimenUtils.dp2px(activity, 5))
                            .into(logoView);

                    // The result echoes the expressNo and shipperCode this fragment was opened
                    // with, plus the tapped company as JSON. The same JSON is saved under
                    // "company_" plus the company's own shipper code, so picking the same company
                    // again overwrites that one entry.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("expressNo", expressNo);
                            intent.putExtra("shipperCode", shipperCode);
                            intent.putExtra("company", GsonUtils.toJson(item));

                            PreferencesUtils.set(activity, "company_" + item.getShipperCode(), GsonUtils.toJson(item));

                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.onBackPressed();
                        }
                    });
                }
            }
        };
        // 50 is the page size sent with both the refresh request and the load-more request.
        mAdapter.setPageSize(50);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setRefreshEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);

        activity.setNavigationBar(ContextCompat.getColor(activity, cn.drabevex.android.R.color.easy_activity_background), null, ViewFindUtils.findView(view, R.id.refresh_layout));
    }

    @Override
    public void onInitData() {
        // When there is no network, a message is shown with a retry that runs this same check
        // again. When there is, the loading view is shown before the first request.
        if(NetworkUtils.isConnected(activity)){
            mLoadingLayout.showLoadingText("");
            onRefresh();
        }else{
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Skips the work once the activity is destroyed, so no views are touched after teardown.
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        // When the user triggered a swipe, the layout is already refreshing. The flag is set only
        // when the call came from code, such as a search or the initial load.
        if(!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        String keywords = searchView.getText().toString();
        // The first page replaces the list, so both label positions are cleared before the scan in
        // onCompanyListResult runs again.
        hotPosition = -1;
        allPosition = -1;
        // Always asks for page 1. A failure is turned into an EasyListEvent with code -1 and the
        // throwable's message, so success and error both go through onCompanyListResult.
        disposable = CompanyHttpClient.companyList(activity, keywords, hasPhone, hasUrl, hasKefuurl, mAdapter.getPageSize(), 1)
                .observeToEasyList(Company.class)
                .subscribe(new Consumer<EasyListEvent<Company>>() {
                    @Override
                    public void accept(EasyListEvent<Company> event) throws Throwable {
                        onCompanyListResult(event, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onCompanyListResult(new EasyListEvent<Company>(-1, throwable.getMessage(), null, null), 1);
                    }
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
        String keywords = searchView.getText().toString();
        // Asks for the page after the adapter's current one: if the adapter is on page 1, this
        // requests page 2. The callbacks compute the same number again, which matches while no
        // other request has changed the adapter's page in between.
        disposable = CompanyHttpClient.companyList(activity, keywords, hasPhone, hasUrl, hasKefuurl, mAdapter.getPageSize(), mAdapter.getPage() + 1)
                .observeToEasyList(Company.class)
                .subscribe(new Consumer<EasyListEvent<Company>>() {
                    @Override
                    public void accept(EasyListEvent<Company> event) throws Throwable {
                        onCompanyListResult(event, mAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onCompanyListResult(new EasyListEvent<Company>(-1, throwable.getMessage(), null, null), mAdapter.getPage() + 1);
                    }
                });
    }

    /**
     * Gives the result to the adapter together with the loading, refresh and list views. The
     * adapter's setPageItems decides how the rows or the error are shown, and its retry click
     * reruns onInitData.
     */
    private void onCompanyListResult(EasyListEvent<Company> data, int page){
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, data.code, data.message, data.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInitData();
            }
        });
        // Checks every row from index 0. Each position is set only while it is still -1. onLoad
        // does not reset the positions, so after load-more only a label still missing can be
        // placed. Example: page 1 is all hot (hotPosition 0, allPosition -1), and page 2 starts
        // with a non-hot row at index 50, so allPosition becomes 50.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if(hotPosition == -1 && mAdapter.getItem(i).getHot() == 1){
                hotPosition = i;
            }else if(allPosition == -1 && mAdapter.getItem(i).getHot() != 1){
                allPosition = i;
            }
        }
        // Rebinds every row so that rows bound before the scan redraw their section labels.
        mAdapter.notifyDataSetChanged();
    }
}
