/*
 * Shows one courier's details, fetched by the guid passed in the intent. onCreate closes the
 * screen at once when the guid is missing. Otherwise it binds the views, the back action,
 * pull-to-refresh and the phone click. onInitData checks the network, starts onRefresh and loads a
 * banner ad. onRefresh requests the detail, fills the views on success and keeps the result in
 * courier. The phone click reads courier, so a tap before the first successful load does nothing.
 */
package cn.drabevex.kuaidi.ui.courier;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ErrorTipsUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.character.HanziFantiUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.util.TelUtils;

import io.reactivex.rxjava3.functions.Consumer;

public class CourierDetailActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{
    protected RefreshLayout mRefreshLayout;
    protected LoadingLayout mLoadingLayout;
    protected TitleBar mTitleBar;

    protected View mLayout;
    protected ImageView mLogoView;
    protected TextView mCourierNameView;
    protected TextView mCompanyNameView;
    protected TextView mTelView;
    protected TextView mWorkTimeView;
    protected TextView mWorkAreaView;

    /**
     * guid is required and is set once in onCreate. courier stays null until a response arrives
     * with code 0.
     */
    protected String guid;
    protected Courier courier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        guid = BundleUtils.getExtra(getIntent(), "guid", "");
        // Finishes and returns before setContentView, so no view lookups run for a screen that is
        // closing.
        if(TextUtils.isEmpty(guid)){
            finish();
            return;
        }

        setContentView(R.layout.express_courier_detail_activity);

        mLoadingLayout = ViewFindUtils.findView(this.view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(this.view, R.id.refresh_layout);
        mTitleBar = ViewFindUtils.findView(this.view, R.id.titlebar);

        mLayout = ViewFindUtils.findView(this.view, R.id.express_courier_detail_layout);
        mLogoView = ViewFindUtils.findView(this.view, R.id.express_courier_detail_logo);
        mCourierNameView = ViewFindUtils.findView(this.view, R.id.express_courier_detail_courier_name);
        mCompanyNameView = ViewFindUtils.findView(this.view, R.id.express_courier_detail_company_name);
        mTelView = ViewFindUtils.findView(this.view, R.id.express_courier_detail_tel);
        mWorkTimeView = ViewFindUtils.findView(this.view, R.id.express_courier_detail_work_time);
        mWorkAreaView = ViewFindUtils.findView(this.view, R.id.express_courier_detail_work_area);

        ViewFindUtils.setOnClickListener(this.view, R.id.express_courier_detail_tel, this);

        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        mRefreshLayout.setRefreshEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);

        // The background comes from themeColor via Color.parseColor, which throws
        // IllegalArgumentException for a string it cannot parse.
        mLayout.setBackgroundColor(Color.parseColor(themeColor));
    }

    @Override
    public void onInitData() {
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
        // The banner ad is requested whether or not the network check passed. Each retry that
        // reruns onInitData requests it again.
        new AdPlus().vipGet(true).loadBannerAd(activity, ViewFindUtils.findView(activity, R.id.express_courier_detail_ad_layout),null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.express_courier_detail_tel) {
            onTelClick(v);
        }
    }
    /**
     * Does nothing until a detail has loaded, because courier is still null before then.
     */
    public void onTelClick(View view){
        if(courier != null){
            TelUtils.callPhone(activity, activity.getSupportFragmentManager(), courier.getCourierTel());
        }
    }

    @Override
    public void onRefresh() {
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        // A swipe has already started the spinner. It is turned on here only for calls that come
        // from onInitData or a retry.
        if(!mRefreshLayout.isRefreshing()){
            mRefreshLayout.setRefreshing(true);
        }
        CourierHttpClient.courierDetail(activity, guid)
                .observeToEasyObject(Courier.class)
                .subscribe(new Consumer<EasyObjectEvent<Courier>>() {
                    @Override
                    public void accept(EasyObjectEvent<Courier> data) throws Throwable {
                        // The reply can arrive after the activity is gone. Returning early avoids
                        // touching views that no longer exist.
                        if(ActivityUtils.isDestroyed(activity)){
                            return;
                        }
                        mLoadingLayout.hide();
                        mRefreshLayout.setRefreshing(false);
                        // Code 0 is the only success case. Any other code keeps the previous
                        // courier and shows an error. The error reads "no network" or "loading
                        // error" depending on the connectivity at that moment, with a retry that
                        // reruns onInitData.
                        if(data.code == 0){
                            courier = data.data;
                            GlideUtils.with(getApplicationContext())
                                    .load(courier.getLogo())
                                    .placeholder(cn.drabevex.android.R.drawable.avatar_default)
                                    .circleCrop()
                                    .into(mLogoView);
                            HanziFantiUtils.setTextFt(mCourierNameView, courier.getCourierName());
                            HanziFantiUtils.setTextFt(mCompanyNameView, courier.getCompanyName());
                            HanziFantiUtils.setTextFt(mTelView, courier.getCourierTel());
                            HanziFantiUtils.setTextFt(mWorkTimeView, courier.getDefaultWorkTime());
                            // Cleared first so that repeated refreshes do not pile up text. Each
                            // landmark name is followed by two spaces: names A and B give "A  B
                            // ". A null list leaves the view empty.
                            mWorkAreaView.setText("");
                            for (int n=0;  courier.getLandMarkList() != null && n < courier.getLandMarkList().size(); n++) {
                                mWorkAreaView.append(courier.getLandMarkList().get(n).getName()+ "  ");
                            }
                        }else{
                            mLoadingLayout.showText(NetworkUtils.isConnected(activity) ? getString(cn.drabevex.android.R.string.tips_loading_error) : getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onInitData();
                                }
                            });
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Throwable {
                        // The spinner stops, the error text comes from the throwable's message, and
                        // the retry re-runs the full onInitData.
                        mRefreshLayout.setRefreshing(false);
                        mLoadingLayout.showText(ErrorTipsUtils.getTipString(activity, error.getMessage()), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onInitData();
                            }
                        });
                    }
                });
    }
}
