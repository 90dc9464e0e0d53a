/*
 * Shows the company list from CompanyUtils as a three-column grid with a header and a footer, and
 * opens CompanyDetailActivity for the company that is tapped, passing it as JSON along with the
 * fragment's themeColor. onViewCreated has to run first, because it finds the views, builds the
 * adapter and connects the swipe-to-refresh listener that onRefresh and onResume rely on. onResume
 * starts a refresh only while the fragment is visible to the user. Otherwise it shows a no-network
 * message with a retry. The footer opens CompanyListActivity for a result, and onActivityResult
 * turns the returned company JSON into the same detail-screen launch.
 */
package cn.drabevex.kuaidi.ui.company;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.util.CompanyLogoUtils;
import cn.drabevex.kuaidi.util.CompanyUtils;

import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import java.util.List;

/**
 * 快递公司首页
 */
public class CompanyHomeFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * These view fields are set only in onViewCreated, so onRefresh and onResume would dereference
     * null if they ran before it.
     */
    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    /**
     * Holds the header, the company items and the footer together. Items are replaced on each
     * onRefresh through setPageItems.
     */
    private CommonHeaderFooterAdapter<Company> adapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result can arrive after the fragment is detached or while its activity is finishing.
        // In that case nothing is launched.
        if (isAdded() && !ActivityUtils.isFinishing(activity)) {
            // All four checks must pass. Any other request code, a cancelled result or a missing
            // "company" extra is ignored.
            if (requestCode == CompanyListActivity.REQUEST_COMPANY && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("company")) {
                String companyString = data.getStringExtra("company");
                if (!TextUtils.isEmpty(companyString)) {
                    // The company is parsed and then serialized again, so the detail screen always
                    // gets JSON produced by GsonUtils. A string that yields no object opens
                    // nothing.
                    Company company = GsonUtils.fromJson(companyString, Company.class);
                    if(company != null) {
                        activity.startActivity(new Intent(activity, CompanyDetailActivity.class).putExtra("themeColor", themeColor).putExtra("company", GsonUtils.toJson(company)));
                    }
                }
            }
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list_recyclerview_activity, container, false);
    }

    @Override
    @SuppressLint("CheckResult")
    public void onRefresh() {
        // Returns without touching any view once the host activity is finishing.
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        // A swipe gesture has already turned the spinner on, so it is only switched on here for
        // calls that come from onResume or from a retry.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

        List<Company> companyList = CompanyUtils.getCompanyList(activity);

        adapter.setPageItems(activity, loadingLayout, refreshLayout, recyclerView, 0, "", companyList, 1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the fragment is not visible to the user, onResume loads nothing.
        if (getUserVisibleHint()) {
            if (NetworkUtils.isConnected(activity)) {
                // The connectivity check only chooses between the loading text and the no-network
                // message. The list itself is read in onRefresh.
                loadingLayout.showLoadingText("");
                onRefresh();
            } else {
                loadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onRefresh();
                    }
                });
            }
        }
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        refreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        recyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        // The inflated layout is given a white background in code.
        view.setBackgroundColor(Color.WHITE);

        titleBar.setTitle(R.string.main_radio_item_1);

        (adapter = new CommonHeaderFooterAdapter<Company>(activity, R.layout.company_home_item) {
            @Override
            public void convert(ViewHolder holder, final Company company, int index) {
                if (company != null) {
                    holder.setText(R.id.company_list_item_name, CompanyLogoUtils.getDisplayName(activity, company));
                    ImageView imageView = holder.getView(R.id.company_list_item_logo);
                    // Concatenating with "" turns a null logo into the text "null" instead of
                    // passing null to load. The placeholder shows until the image arrives, and the
                    // corners are rounded with radius 10.
                    GlideUtils.with(activity).load("" + company.getLogo()).placeholder(R.drawable.company_default).roundedCorners(10).into(imageView);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The final company captured by this binding is serialized at click
                            // time, together with the fragment's current themeColor.
                            activity.startActivity(new Intent(activity, CompanyDetailActivity.class).putExtra("themeColor", CompanyHomeFragment.this.themeColor).putExtra("company", GsonUtils.toJson(company)));
                        }
                    });
                }
            }
        }).setPageSize(40);

        // The head and foot views are inflated with a null parent, which is why InflateParams is
        // suppressed on onCreateView's annotations.
        View head = LayoutInflater.from(activity).inflate(R.layout.company_home_head, null);
        adapter.addHeaderView(head);
        View foot = LayoutInflater.from(activity).inflate(R.layout.company_home_foot, null);
        // Only the footer's text view opens the picker. It is started from the activity with
        // CompanyListActivity.REQUEST_COMPANY, the same code that onActivityResult checks.
        ViewFindUtils.setOnClickListener(foot, R.id.company_home_foot_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(new Intent(activity, CompanyListActivity.class), CompanyListActivity.REQUEST_COMPANY);
            }
        });
        adapter.addFooterView(foot);


        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setAdapter(adapter);

        // A swipe calls onRefresh through this fragment's OnRefreshListener.
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
    }
}
