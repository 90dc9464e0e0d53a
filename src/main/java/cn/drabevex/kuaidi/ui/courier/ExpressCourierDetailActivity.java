/*
 * Shows the details of one courier identified by the "guid" intent extra, and closes at once if
 * that extra is missing or empty. onCreate binds the views and the refresh listener. onInitData
 * checks connectivity and calls onRefresh, which requests the courier through
 * CourierHttpClient.courierDetail and fills the views when the response code is 0. The loaded logo
 * is sampled with Palette to pick one color for the header area, the title bar and the system
 * bars. The courier field, filled by a successful response, is what onTelClick reads to start a
 * call.
 */
package cn.drabevex.kuaidi.ui.courier;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.kuaidi.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.ErrorTipsUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.character.HanziFantiUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import androidx.core.graphics.ColorUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * 快递员详情
 */
public class ExpressCourierDetailActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private TitleBar titleBar;
    
    private View detailLayout;
    private ImageView logoView;
    private TextView courierNameView, companyNameView, telView, workTimeView, workAreaView;
    
    /**
     * Set from the intent in onCreate. It is never empty once onCreate gets past its early finish.
     */
    String guid;
    /**
     * Stays null until the first response with code 0, and onTelClick does nothing while it is
     * null.
     */
    ExpressCourier courier;

    @Override
    public void onInitData() {
        if (NetworkUtils.isConnected(this)) {
            loadingLayout.showLoadingText("");
            onRefresh();
        } else {
            loadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the phone view is routed here, through the listener registered in onCreate.
        if(v.getId() == R.id.express_courier_detail_tel) {
            onTelClick(v);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guid = getIntent().getStringExtra("guid");
        // Finishing before setContentView also returns before any view lookup, so a screen without
        // a guid never builds its views or starts a request.
        if(TextUtils.isEmpty(guid)) {
            finish();
            return;
        }

        setContentView(R.layout.express_courier_detail_activity);

        loadingLayout = ViewFindUtils.findView(this, R.id.loading_layout);
        refreshLayout = ViewFindUtils.findView(this, R.id.refresh_layout);
        titleBar = ViewFindUtils.findView(this, R.id.titlebar);
        detailLayout = ViewFindUtils.findView(this, R.id.express_courier_detail_layout);
        logoView = ViewFindUtils.findView(this, R.id.express_courier_detail_logo);
        courierNameView = ViewFindUtils.findView(this, R.id.express_courier_detail_courier_name);
        companyNameView = ViewFindUtils.findView(this, R.id.express_courier_detail_company_name);
        telView = ViewFindUtils.findView(this, R.id.express_courier_detail_tel);
        workTimeView = ViewFindUtils.findView(this, R.id.express_courier_detail_work_time);
        workAreaView = ViewFindUtils.findView(this, R.id.express_courier_detail_work_area);

        // Sends taps on the phone view to this activity's onClick.
        ViewFindUtils.setOnClickListener(view, R.id.express_courier_detail_tel, this);

        titleBar.setLeftAction(new TitleBar.BackAction(this));

        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onRefresh() {
        // Returns without touching any view once the activity is finishing.
        if (ActivityUtils.isFinishing(this)) {
            return;
        }

        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

        // The first consumer handles any decoded response, whether it succeeded or not. The second
        // handles a request that threw.
        CourierHttpClient.courierDetail(this, guid).observeToEasyObject(ExpressCourier.class).subscribe(new Consumer<EasyObjectEvent<ExpressCourier>>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void accept(@NonNull EasyObjectEvent<ExpressCourier> response) throws Throwable {
                // The response can arrive after the user has left, so views are left alone in that
                // case.
                if (ActivityUtils.isFinishing(ExpressCourierDetailActivity.this)) {
                    return;
                }
                // Both the loading overlay and the spinner are cleared before the code is checked,
                // so a non-zero code then shows its message over a stopped spinner.
                loadingLayout.hide();
                refreshLayout.setRefreshing(false);
                if (response.code == 0) {
                    courier = response.data;
                    // The listener only observes the load, and returning false from it lets Glide
                    // still put the image into logoView. The image is cropped to a circle.
                    GlideUtils.with(getApplicationContext()).load(courier.getLogo()).placeholder(R.drawable.avatar_default).circleCrop().listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Only bitmap drawables are sampled. Any other drawable type leaves
                            // the header and bars in their default colors.
                            if(resource instanceof BitmapDrawable) {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                                // Palette runs asynchronously with at most 6 colors, and the views
                                // are recolored in its callback.
                                Palette.from(bitmapDrawable.getBitmap()).maximumColorCount(6).generate(new Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(Palette palette) {
                                        int defaultColor = ContextCompat.getColor(ExpressCourierDetailActivity.this, R.color.titlebar_background);
                                        // Each getter returns its own swatch's color, or the
                                        // fallback it is given when that swatch is absent, so the
                                        // chain's priority is dark vibrant, then dark muted, then
                                        // vibrant, then muted, then the title bar color. For
                                        // example, a palette with only vibrant and muted swatches
                                        // yields the vibrant color.
                                        int themeColor = palette.getMutedColor(defaultColor);
                                        themeColor = palette.getVibrantColor(themeColor);
                                        themeColor = palette.getDarkMutedColor(themeColor);
                                        themeColor = palette.getDarkVibrantColor(themeColor);

                                        // The name and title text are always white, whatever theme
                                        // color was picked.
                                        int textColor = ContextCompat.getColor(ExpressCourierDetailActivity.this, R.color.white);

                                        detailLayout.setBackgroundColor(themeColor);
                                        courierNameView.setTextColor(textColor);

                                        titleBar.setBackgroundColor(themeColor);
                                        titleBar.setTitleColor(textColor);

                                        // A theme color with luminance below 0.5 counts as dark.
                                        // The navigation bar is colored as well only when the
                                        // config value "navigation_bar_color_enable" equals "1".
                                        boolean isDark = ColorUtils.calculateLuminance(themeColor) < 0.5;
                                        boolean isNavigationBarColor = TextUtils.equals(ConfigUtils.getConfig(ExpressCourierDetailActivity.this, "navigation_bar_color_enable"), "1");
                                        setSystemBarColor(isDark, isNavigationBarColor, themeColor);
                                    }
                                });
                            }

                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    }).into(logoView);
                    HanziFantiUtils.setTextFt(courierNameView, courier.getCourierName());
                    HanziFantiUtils.setTextFt(companyNameView, courier.getCompanyName());
                    HanziFantiUtils.setTextFt(telView, courier.getCourierTel());
                    HanziFantiUtils.setTextFt(workTimeView, courier.getDefaultWorkTime());

                    // The text is cleared first so that a refresh does not append to the names
                    // from the previous load.
                    workAreaView.setText("");
                    if(courier.getLandMarkList() != null) {
                        for(int i=0;i<courier.getLandMarkList().size();i++) {
                            // Each landmark name is followed by two spaces, so the names "A" and
                            // "B" give "A  B  ".
                            workAreaView.append(courier.getLandMarkList().get(i).getName() + "  ");
                        }
                    }
                } else {
                    // A non-zero code shows a no-network or loading-error message, depending on
                    // current connectivity. Its retry goes through onInitData.
                    loadingLayout.showText(!NetworkUtils.isConnected(ExpressCourierDetailActivity.this) ? getString(R.string.tips_no_network) : getString(R.string.tips_loading_error), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onInitData();
                        }
                    });
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // A failed request stops the spinner and shows the message from ErrorTipsUtils,
                // with a retry that goes through onInitData.
                refreshLayout.setRefreshing(false);
                loadingLayout.showText(ErrorTipsUtils.getTipString(ExpressCourierDetailActivity.this, throwable.getMessage()), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onInitData();
                    }
                });
            }
        });
    }

    public void onTelClick(View view) {
        // A tap before the courier has loaded does nothing. Otherwise a "tel:" URI built from the
        // courier's phone is passed to EasyTypeAction.
        if(courier != null) {
            EasyTypeAction.startAction(this, "", "action", "tel:" + courier.getCourierTel());
        }
    }
}
