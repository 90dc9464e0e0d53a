/*
 * Shows the signed-in user's tracked shipments as a paged list. The list is filtered by the
 * selected tab's type and by an optional courier filter. Every list request goes through
 * ExpressHttpClient, and each answer comes back through onEventMainThread, which drops answers for
 * a tab that is no longer selected. The fields disposable, filterCompany and expressNeedToRefresh
 * are shared by the refresh, load, resume and activity-result paths. The same screen also offers
 * scanning, image decoding and text recognition that lead into the search screen, plus per-row
 * actions that reload the list when they finish.
 */
package cn.drabevex.kuaidi.ui.express;

import android.Manifest;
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
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.crop.Crop;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.imageselector.ImageSelector;
import cn.drabevex.easyandroid.qrcode.QRCodeUtils;
import cn.drabevex.easyandroid.qrcode.ZxingCapture;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.AppUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.weixin.WeixinUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.ui.company.Company;
import cn.drabevex.kuaidi.ui.company.CompanyListActivity;
import cn.drabevex.kuaidi.util.ExpressLocalFileCacheUtils;
import cn.drabevex.kuaidi.util.ExpressRemarkTimeoutDialogFragment;
import cn.drabevex.kuaidi.util.ExpressUtils;
import cn.drabevex.kuaidi.util.OcrRecognizeService;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentResult;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for pull-to-refresh, tab changes, load-more paging and the toolbar
 * buttons, so all of these end up in onRefresh, onLoad or onClick below.
 */
public class ExpressHomeFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, TabLayout.OnTabSelectedListener, OnLoadListener, View.OnClickListener {
    /**
     * Request code used when opening the detail screen and the remark screen. On return,
     * onActivityResult reloads page 1 with the count stored under "need_refresh_express_count", or
     * 20 if none is stored.
     */
    public static final int REQUEST_CODE_DETAIL = 3001;
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private TabLayout mTabLayout;
    private RecyclerView mRecyclerView;
    private ExpressHomeAdapter mAdapter;
    protected ImageView filterImageView;
    /**
     * Courier chosen in the company list; null means no filter, and an empty shipper code is then
     * sent with every list request.
     */
    private Company filterCompany;
    /**
     * Handle of the newest list request. onRefresh, onLoad and onRefreshFirstCountExpress dispose
     * any earlier one before storing theirs, and onResume uses it to avoid starting a refresh
     * while one is still running.
     */
    private Disposable disposable;
    /**
     * Starts false and is set true at the end of every onResume, so the first resume never
     * refreshes. Branches of onActivityResult clear it, and Android delivers activity results
     * before onResume, so returning from those screens skips the resume refresh.
     */
    private boolean expressNeedToRefresh;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.express_home_fragment, container, false);
    }

    /**
     * Binds views and buttons, sets up the adapter and the refresh and paging listeners, builds
     * the tabs with this fragment as tab listener, and colours the header.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        // The list view is looked up by an id from the cn.drabevex.android library's resources,
        // not from this app's R.
        mRecyclerView = ViewFindUtils.findView(view, cn.drabevex.android.R.id.swipe_target);
        mTabLayout = ViewFindUtils.findView(view, R.id.express_home_express_tablayout);
        filterImageView = ViewFindUtils.findView(view, R.id.express_home_filter);
        ViewFindUtils.setOnClickListener(view, R.id.express_home_search, this);
        ViewFindUtils.setOnClickListener(view, R.id.express_home_qrcode, this);
        ViewFindUtils.setOnClickListener(view, R.id.express_home_camera, this);
        ViewFindUtils.setOnClickListener(view, R.id.express_home_batch_query, this);
        ViewFindUtils.setOnClickListener(view, R.id.express_home_import_export, this);
        ViewFindUtils.setOnClickListener(view, R.id.express_home_manage, this);
        // Refresh button: after sign-in, shows one entry per state tab and asks the server to
        // check the shipments of the chosen tab, showing progress along the way.
        ViewFindUtils.setOnClickListener(view, R.id.express_home_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserBaseUtils.getCurUser(activity) == null) {
                    return;
                }
                // The dialog entries are built from the JsonObject stored as the tab layout's tag
                // under its own id; without such a tag the button does nothing.
                if (mTabLayout.getTag(mTabLayout.getId()) == null || !(mTabLayout.getTag(mTabLayout.getId()) instanceof JsonObject)) {
                    return;
                }
                JsonObject result = (JsonObject) mTabLayout.getTag(mTabLayout.getId());
                List<CharSequence> tabLayoutItems = ExpressUtils.expressTabList(activity, result);
                String title = activity.getString(R.string.express_home_state_check_title);
                if (filterCompany != null) {
                    title += " - " + ExpressUtils.getCompanyName(activity, filterCompany);
                }
                new EasyAlertDialogFragment().title(title).items(tabLayoutItems, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialogFragment, int position) {
                        if (UserBaseUtils.getCurUser(activity) == null) {
                            return;
                        }
                        // Checked again because the tag can change while the dialog is open; this
                        // time a missing tag is reported with the empty-list toast.
                        if (mTabLayout.getTag(mTabLayout.getId()) == null || !(mTabLayout.getTag(mTabLayout.getId()) instanceof JsonObject)) {
                            ToastUtils.show(activity, R.string.express_list_empty);
                            return;
                        }
                        // The dialog position is used directly as a tab index, so the dialog
                        // entries must be in the same order and number as the tabs.
                        String type = mTabLayout.getTabAt(position).getTag().toString();
                        String typeName = "";
                        // Picks the label set by the "setting_home_tab_mode" config: 2 for super
                        // detailed, 1 for detailed, anything else for the plain names. Resource
                        // names count from 1, so position 0 in mode 1 looks up
                        // "express_tab_detailed_1". A missing resource gives id 0 and leaves
                        // typeName empty.
                        if (UserBaseUtils.getVipConfig(activity, "setting_home_tab_mode", 0) == 2) {
                            int stringId = ResourceUtils.getStringId(activity, "express_tab_super_detailed_" + (position + 1));
                            if (stringId > 0) {
                                typeName = activity.getString(stringId);
                            }
                        } else if (UserBaseUtils.getVipConfig(activity, "setting_home_tab_mode", 0) == 1) {
                            int stringId = ResourceUtils.getStringId(activity, "express_tab_detailed_" + (position + 1));
                            if (stringId > 0) {
                                typeName = activity.getString(stringId);
                            }
                        } else {
                            int stringId = ResourceUtils.getStringId(activity, "express_tab_" + (position + 1));
                            if (stringId > 0) {
                                typeName = activity.getString(stringId);
                            }
                        }
                        String shipperCode = filterCompany != null ? filterCompany.getShipperCode() : "";
                        // A plain dialog is built here, and its view is kept so the text can be
                        // rewritten on each progress value. It cannot be cancelled by touch or
                        // back, so it stays open until the error or completion callback dismisses
                        // it.
                        View loadingDialogView = LayoutInflater.from(getContext()).inflate(cn.drabevex.android.R.layout.loading_dialog_layout, null);
                        AppCompatDialog loadingDialog = new AppCompatDialog(getContext(), cn.drabevex.android.R.style.EasyAndroid_Dialog_Translucent);
                        loadingDialog.setContentView(loadingDialogView);
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                        ViewFindUtils.setTextFt(loadingDialogView, cn.drabevex.android.R.id.loading_dialog_text, getString(cn.drabevex.android.R.string.tips_waiting));
                        // Copy needed because the anonymous callback below can only capture an
                        // effectively final variable.
                        String finalTypeName = typeName;
                        // Three callbacks: progress values, errors, and completion. Each progress
                        // value is shown as num + 1, so a value of 0 displays as 1, together with
                        // the tab's label.
                        ExpressHttpClient.expressUnreceivedListCheck(activity, type, shipperCode, new Consumer<Long>() {
                            @Override
                            public void accept(Long num) throws Throwable {
                                ViewFindUtils.setTextFt(loadingDialogView, cn.drabevex.android.R.id.loading_dialog_text, getString(R.string.express_home_tips_checking, num + 1, finalTypeName));
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                                // An error only closes the dialog; there is no toast and no
                                // reload.
                                loadingDialog.dismiss();
                            }
                        }, new Action() {
                            @Override
                            public void run() throws Throwable {
                                // Completion reports the end of the check and reloads page 1 so
                                // the updated states are shown.
                                ToastUtils.show(activity, R.string.express_home_state_check_finish);
                                loadingDialog.dismiss();
                                ExpressHomeFragment.this.onRefresh();
                            }
                        });
                    }
                }).show(activity);
            }
        });
        // Timeout button: after sign-in, lets the user pick a type in the timeout dialog and sends
        // it to the server. The server message is always shown, but the list reloads only when the
        // reply code is 0.
        ViewFindUtils.setOnClickListener(view, R.id.express_home_timeout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserBaseUtils.getCurUser(activity) == null) {
                    return;
                }
                ExpressRemarkTimeoutDialogFragment.newInstance().positiveButton(new ExpressRemarkTimeoutDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(ExpressRemarkTimeoutDialogFragment dialogFragment, int type) {
                        LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_waiting).show(activity);
                        ExpressHttpClient.userExpressRemarkTimeout(activity, type, new Consumer<EasyBaseEvent>() {
                            @Override
                            public void accept(EasyBaseEvent event) throws Throwable {
                                LoadingDialogFragment.dismissCurrent(activity);
                                ToastUtils.show(activity, event.message);
                                if (event.code == 0) {
                                    ExpressHomeFragment.this.onRefresh();
                                }
                            }
                        });
                    }
                }).show(activity);
            }
        });
        // The adapter is an inner class, so it reads mTabLayout, filterCompany and mAdapter from
        // this fragment when a row is clicked.
        mAdapter = new ExpressHomeAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setRefreshEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);
        // Paging is tied to the recycler view, so reaching its end calls onLoad for the next page.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
        // Passing this registers the tab listener, so selecting a tab, or selecting it again,
        // reloads page 1 through onRefresh.
        ExpressUtils.initTabLayout(activity, mTabLayout, this);
        // Opens the company list with "showDelete" set to 1; the chosen or cleared courier comes
        // back in onActivityResult under CompanyListActivity.REQUEST_COMPANY.
        ViewFindUtils.setOnClickListener(view, R.id.express_home_filter, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(new Intent(activity, CompanyListActivity.class).putExtra("showDelete", 1), CompanyListActivity.REQUEST_COMPANY);
            }
        });
        // The mini-program entry is shown only when the WeChat package is installed; a click logs
        // an analytics event and then opens the mini program's index page.
        ViewFindUtils.setVisible(view, R.id.home_weixinapp, AppUtils.hasInstall(activity, "com.tencent.mm"));
        ViewFindUtils.setOnClickListener(view, R.id.home_weixinapp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAgentUtils.onEvent(activity, "EXPRESS_HOME_CLICK", "WEIXINAPP");
                WeixinUtils.openMiniprogram(activity, "pages/index/index", 0);
            }
        });
        setThemeColor(R.id.express_home_search_layout, R.id.express_home_button_layout);
        // The status bar takes the base class's themeColor, and the search layout is passed along
        // with it.
        activity.setStatusBar(Color.parseColor(themeColor), ViewFindUtils.findView(view, R.id.express_home_search_layout));
    }

    /**
     * First load. Without a network it shows a retry text that runs this method again. With a
     * network it either reloads the current tab directly or selects the saved tab, and that
     * selection reaches onRefresh through onTabSelected.
     */
    @Override
    public void onInitData() {
        if (NetworkUtils.isConnected(activity)) {
            mLoadingLayout.showLoadingText("");
            int tabIndex = UserBaseUtils.getVipConfig(activity, "setting_home_tab_index", 0);
            // Index 0 or a saved index beyond the tab count, for example 5 with 4 tabs, falls back
            // to refreshing the currently selected tab.
            if (tabIndex == 0 || tabIndex >= mTabLayout.getTabCount()) {
                onRefresh();
            } else {
                mTabLayout.selectTab(mTabLayout.getTabAt(tabIndex));
            }
        } else {
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExpressHomeFragment.this.onInitData();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only while the fragment is marked visible, no list request is still running, and
        // no activity result has cleared the flag since the last resume.
        if (getUserVisibleHint()) {
            if ((disposable == null || disposable.isDisposed()) && expressNeedToRefresh) {
                onRefresh();
            }
        }
        expressNeedToRefresh = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the spinner stops; any request already sent keeps running and is still handled when
        // it answers.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        onRefresh();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        onRefresh();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Reloads page 1 of the selected tab with the adapter's page size. Before that, it may upload
     * the locally cached list, as the comment inside explains.
     */
    @Override
    public void onRefresh() {
        UserBase user = UserBaseUtils.getCurUser(activity, false);
        if (user != null && !TextUtils.isEmpty(PreferencesUtils.get(activity, "SP_EXPRESS_NO_CODE_LIST", ""))) {
            if (!mRefreshLayout.isRefreshing()) {
                mRefreshLayout.setRefreshing(true);
            }
            // While any phone-less express numbers are marked in SP_EXPRESS_NO_CODE_LIST, the
            // locally cached list (map key "1") is uploaded before anything is listed. Only a code
            // 0 clears the marker. The callback then calls onRefresh again, and once the marker is
            // empty that second pass falls through to the normal list request below. A failed
            // upload keeps the marker for the next refresh and lists page 1 directly.
            ExpressHttpClient.userExpressUpload(activity, ExpressLocalFileCacheUtils.expressList(activity, "").get("1"), new Consumer<EasyBaseEvent>() {
                @Override
                public void accept(EasyBaseEvent event) throws Throwable {
                    if (event != null && event.code == 0) {
                        PreferencesUtils.set(activity, "SP_EXPRESS_NO_CODE_LIST", "");
                        ExpressHomeFragment.this.onRefresh();
                    } else {
                        onRefreshFirstCountExpress(mAdapter.getPageSize());
                    }
                }
            });
            return;
        }
        // Checked after the upload branch, which therefore runs even when the activity is already
        // destroyed.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Tabs are rebuilt on every refresh, with this fragment passed again as their listener.
        ExpressUtils.initTabLayout(activity, mTabLayout, this);
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }
        // Only the newest list request may deliver its answer through disposable; a request
        // disposed here never reaches onEventMainThread.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The tab type is taken when the request is sent and passed to onEventMainThread, which
        // compares it with the tab selected when the answer arrives.
        String type = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getTag().toString();
        String shipperCode = filterCompany != null ? filterCompany.getShipperCode() : "";
        disposable = ExpressHttpClient.userExpressList(activity, type, shipperCode, mAdapter.getPageSize(), 1, new Consumer<EasyListEvent<Express>>() {
            @Override
            public void accept(EasyListEvent<Express> event) throws Throwable {
                onEventMainThread(event, type, 1);
            }
        });
    }

    /**
     * Loads the next page after the adapter's current page, with the same tab type, courier filter
     * and page size as a refresh.
     */
    @Override
    public void onLoad() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        String type = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getTag().toString();
        String shipperCode = filterCompany != null ? filterCompany.getShipperCode() : "";
        disposable = ExpressHttpClient.userExpressList(activity, type, shipperCode, mAdapter.getPageSize(), mAdapter.getPage() + 1, new Consumer<EasyListEvent<Express>>() {
            @Override
            public void accept(EasyListEvent<Express> event) throws Throwable {
                // The page number is read from the adapter again when the answer arrives, so it
                // matches the request only if nothing changed the page in between.
                onEventMainThread(event, type, mAdapter.getPage() + 1);
            }
        });
    }

    /**
     * Reloads page 1 with a caller-chosen page size, so the list can be rebuilt with as many rows
     * as were shown before. Row actions pass the adapter's item count, and the detail return
     * passes a stored count.
     */
    public void onRefreshFirstCountExpress(int pageSize) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        String type = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getTag().toString();
        String shipperCode = filterCompany != null ? filterCompany.getShipperCode() : "";
        disposable = ExpressHttpClient.userExpressList(activity, type, shipperCode, pageSize, 1, new Consumer<EasyListEvent<Express>>() {
            @Override
            public void accept(EasyListEvent<Express> event) throws Throwable {
                onEventMainThread(event, type, 1);
            }
        });
    }

    /**
     * Handles a list response for the tab type captured when the request was sent. A response
     * whose type no longer matches the selected tab is dropped, so a slow reply cannot overwrite
     * the list of a tab the user has since switched to. page is the page number the response
     * belongs to.
     */
    public void onEventMainThread(EasyListEvent<Express> event, String type, final int page) {
        // Answers that arrive after the fragment is detached, or for another tab, are ignored
        // completely: the tabs, the list and the loading state stay unchanged.
        if (isAdded() && TextUtils.equals(mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getTag().toString(), type)) {
            // The tab layout is updated from the event before the list itself, for every answer
            // that passes the check above.
            ExpressUtils.updateTabLayout(activity, mTabLayout, event);
            List<Express> list = new ArrayList<>();
            // Null entries and entries without a company are dropped, because rows need a company
            // for the logo and the name.
            if (event != null && event.list != null && event.list.size() > 0) {
                for (Express express : event.list) {
                    if (express != null && express.getCompany() != null) {
                        list.add(express);
                    }
                }
            }
            // setPageItems gets the reply code, message, filtered rows and page number. For page 1
            // it decides how to fill the list, and it also controls the loading, refresh and
            // recycler views. The retry action restarts from onInitData.
            mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, list, page, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
            // Load-more is allowed only while a user is signed in.
            mRefreshLayout.setLoadEnabled(UserBaseUtils.getCurUser(activity, false) != null);
            // A successful reply that leaves the adapter with no rows shows the empty-list text
            // instead of the list.
            if (event.code == 0 && mAdapter.getList().size() <= 0) {
                mLoadingLayout.showText(getString(R.string.express_list_empty));
            }
        }
    }

    /**
     * Each button id is compared separately, and the matching handler does its own fast-click and
     * sign-in checks.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.express_home_search) {
            onInputSearchClick(v);
        }
        if (v.getId() == R.id.express_home_qrcode) {
            onQrCodeClick(v);
        }
        if (v.getId() == R.id.express_home_camera) {
            onCameraClick(v);
        }
        if (v.getId() == R.id.express_home_batch_query) {
            onBatchQueryClick(v);
        }
        if (v.getId() == R.id.express_home_import_export) {
            onImportExportClick(v);
        }
        if (v.getId() == R.id.express_home_manage) {
            onManageClick(v);
        }
    }

    /**
     * ClickUtils.isFastClick turns away repeated taps here and in the other button handlers, so
     * one tap opens only one screen.
     */
    public void onInputSearchClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        activity.startActivity(new Intent(activity, ExpressSearchActivity.class));
    }

    /**
     * Asks for camera permission, and its alert is shown only once. Then the scanner is opened
     * with ExpressCaptureActivity as its screen; its result is handled by the scan branch of
     * onActivityResult.
     */
    public void onQrCodeClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        EasyPermission.with(activity).permissions(Manifest.permission.CAMERA).askAlertShowOnce(true).askAlertContent(R.string.kuaidi_easypermission_camera_to_ocr).neverAskAlertContent(R.string.kuaidi_easypermission_camera_to_ocr).start(new EasyPermission.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestPermissionCode, String[] permission) {
                ZxingCapture.create(activity).captureActivity(ExpressCaptureActivity.class).start();
            }

            @Override
            public void onPermissionDenied(int requestPermissionCode, String[] permission) {
                ToastUtils.show(activity, cn.drabevex.android.R.string.image_selector_permission_camera);
            }
        });
    }

    /**
     * Opens the image selector with a camera option. The selected file is decoded in
     * onActivityResult and may then go on to cropping and text recognition.
     */
    public void onCameraClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        ImageSelector.create().showCamera(true).askAlertShowOnce(true)
                .askAlertContentImage(activity.getString(R.string.kuaidi_easypermission_media_image_to_scan))
                .askAlertContentCamera(activity.getString(R.string.kuaidi_easypermission_media_image_to_ocr))
                .start(activity);
    }

    /**
     * Batch query, import/export and manage all require a signed-in user; without one, the tap
     * does nothing.
     */
    public void onBatchQueryClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (UserBaseUtils.getCurUser(activity) == null) {
            return;
        }
        activity.startActivity(new Intent(activity, ExpressBathQueryActivity.class));
    }

    public void onImportExportClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (UserBaseUtils.getCurUser(activity) == null) {
            return;
        }
        activity.startActivity(new Intent(activity, ExpressImportActivity.class));
    }

    public void onManageClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (UserBaseUtils.getCurUser(activity) == null) {
            return;
        }
        activity.startActivity(new Intent(activity, ExpressManageActivity.class));
    }

    /**
     * Handles results in a fixed order. First comes any intent that parses as a scan with content,
     * then the company filter, the remark screen, the image selector, the crop screen and the
     * detail screen. Anything else goes to the base class. A destroyed activity sends every result
     * straight to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (ActivityUtils.isDestroyed(activity)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // The intent is parsed with the scanner's request code, whatever requestCode arrived, so
        // this branch is tried before any request-code check.
        final IntentResult result = ZxingCapture.parseActivityResult(10051, resultCode, data);
        if (result != null && !TextUtils.isEmpty(result.getContents())) {
            expressNeedToRefresh = false;
            // The search screen receives the full scanned text, not the matched numbers; the
            // matches only decide whether to open it or to show the no-number toast.
            List<String> expressNoList = ExpressUtils.matcherExpressNoList(result.getContents());
            if (expressNoList.size() > 0) {
                activity.startActivity(new Intent(activity, ExpressSearchActivity.class).putExtra("expressNo", result.getContents()));
            } else {
                ToastUtils.show(activity, R.string.express_home_picture_ocr_dialog_no_express);
            }
        } else if (!ActivityUtils.isDestroyed(activity) && requestCode == CompanyListActivity.REQUEST_COMPANY && resultCode == Activity.RESULT_OK) {
            expressNeedToRefresh = false;
            if (data != null && data.hasExtra("company")) {
                String companyJson = data.getStringExtra("company");
                // An empty or unparseable company JSON changes nothing and does not reload, even
                // though the resume refresh was already turned off above.
                if (!TextUtils.isEmpty(companyJson)) {
                    Company company = GsonUtils.fromJson(companyJson, Company.class);
                    if (company != null) {
                        // The company is cached in preferences under "company_" plus its shipper
                        // code before it becomes the filter.
                        PreferencesUtils.set(activity, "company_" + company.getShipperCode(), GsonUtils.toJson(company));
                        GlideUtils.with(activity).load(company.getLogo()).roundedCorners(DimenUtils.dp2px(activity, 5)).into(filterImageView);
                        filterCompany = company;
                        onRefresh();
                    }
                }
            } else {
                GlideUtils.with(activity).load(R.drawable.ic_filter).roundedCorners(DimenUtils.dp2px(activity, 5)).into(filterImageView);
                filterCompany = null;
                onRefresh();
            }
        } else if (!ActivityUtils.isDestroyed(activity) && requestCode == ExpressRemarkActivity.REQUEST_CODE_REMARK) {
            // Returning from the remark screen reloads page 1 with as many rows as the adapter
            // held. This branch does not clear expressNeedToRefresh.
            onRefreshFirstCountExpress(mAdapter.getItemCount());
        } else if (requestCode == 10041 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            expressNeedToRefresh = false;
            final ArrayList<String> list = ImageSelector.getSelectFilePathList(data);
            if (list != null && list.size() > 0 && list.get(0) != null) {
                LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.zxing_capture_decoding).show(activity);
                // The image is first decoded as a QR code. If that finds no text, the same file
                // goes to the crop screen, whose result comes back to the crop branch below.
                QRCodeUtils.decodeQRCodeBitmap(activity, list.get(0), new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Throwable {
                        LoadingDialogFragment.dismissCurrent(activity);
                        if (result != null && !TextUtils.isEmpty(result.getText())) {
                            List<String> expressNoList = ExpressUtils.matcherExpressNoList(result.getText());
                            if (expressNoList.size() > 0) {
                                activity.startActivity(new Intent(activity, ExpressSearchActivity.class).putExtra("expressNo", result.getText()));
                            } else {
                                ToastUtils.show(activity, R.string.express_home_picture_ocr_dialog_no_express);
                            }
                        } else {
                            Crop.of(activity, new File(list.get(0))).start(activity);
                        }
                    }
                });
            }
        } else if (requestCode == 10021 && resultCode == Activity.RESULT_OK) {
            expressNeedToRefresh = false;
            if (data != null) {
                final String outputPath = Crop.getOutputFilePath(data);
                if (!TextUtils.isEmpty(outputPath) && new File(outputPath).exists()) {
                    LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.zxing_capture_decoding).show(activity);
                    QRCodeUtils.decodeQRCodeBitmap(activity, outputPath, new Consumer<Result>() {
                        @Override
                        public void accept(Result result) throws Throwable {
                            LoadingDialogFragment.dismissCurrent(activity);
                            if (result != null && !TextUtils.isEmpty(result.getText())) {
                                List<String> expressNoList = ExpressUtils.matcherExpressNoList(result.getText());
                                if (expressNoList.size() > 0) {
                                    activity.startActivity(new Intent(activity, ExpressSearchActivity.class).putExtra("expressNo", result.getText()));
                                } else {
                                    ToastUtils.show(activity, R.string.express_home_picture_ocr_dialog_no_express);
                                }
                            } else {
                                // No QR code in the cropped image, fall back to text recognition
                                recGeneralBasic(outputPath);
                            }
                        }
                    });
                } else {
                    ToastUtils.show(activity, cn.drabevex.android.R.string.zxing_capture_decoding_fail);
                }
            } else {
                ToastUtils.show(activity, cn.drabevex.android.R.string.zxing_capture_decoding_fail);
            }
        } else if (requestCode == ExpressHomeFragment.REQUEST_CODE_DETAIL) {
            expressNeedToRefresh = false;
            onRefreshFirstCountExpress(PreferencesUtils.get(activity, "need_refresh_express_count", 20));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Recognises text in the image at path. It first initialises the OCR access token, and the
     * recognition runs only after the token callback succeeds. The loading dialog stays up until
     * either callback closes it.
     */
    public void recGeneralBasic(final String path) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Without a network the user gets a toast and no dialog is opened.
        if (!NetworkUtils.isConnected(activity)) {
            ToastUtils.show(activity, cn.drabevex.android.R.string.tips_no_network);
            return;
        }
        LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.zxing_capture_decoding).show(activity);
        OCR.getInstance(activity.getApplicationContext()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken token) {
                OcrRecognizeService.recGeneralBasic(activity.getApplicationContext(), path, new OcrRecognizeService.ServiceListener() {
                    @Override
                    public void onResult(String text) {
                        LoadingDialogFragment.dismissCurrent(activity);
                        // Only replies that start with "{" are parsed as JSON; anything else,
                        // including an empty reply, shows the decoding-failed toast.
                        if (!TextUtils.isEmpty(text) && text.startsWith("{")) {
                            JsonObject jsonObject = GsonUtils.fromJson(text, JsonObject.class);
                            // A JSON reply without "words_result" only closes the dialog, with no
                            // toast.
                            if (GsonUtils.has(jsonObject, "words_result")) {
                                // Each entry's "words" value is joined with a newline after it.
                                // For example, two lines "ABC" and "123" become "ABC\n123\n", and
                                // this whole text goes to matching and to the search screen.
                                List<JsonObject> list = GsonUtils.fromJsonArray(GsonUtils.getJsonArray(jsonObject, "words_result"), JsonObject.class);
                                Spanny stringBuilder = new Spanny();
                                for (int i = 0; list != null && i < list.size(); i++) {
                                    stringBuilder.append(GsonUtils.get(list.get(i), "words", "")).append("\n");
                                }
                                if (!TextUtils.isEmpty(stringBuilder)) {
                                    List<String> expressNoList = ExpressUtils.matcherExpressNoList(stringBuilder.toString());
                                    if (expressNoList.size() > 0) {
                                        activity.startActivity(new Intent(activity, ExpressSearchActivity.class).putExtra("expressNo", stringBuilder.toString()));
                                    } else {
                                        ToastUtils.show(activity, R.string.express_home_picture_ocr_dialog_no_express);
                                    }
                                } else {
                                    ToastUtils.show(activity, R.string.express_home_picture_ocr_dialog_no_express);
                                }
                            }
                        } else {
                            ToastUtils.show(activity, cn.drabevex.android.R.string.zxing_capture_decoding_fail);
                        }
                    }
                });
            }

            @Override
            public void onError(OCRError error) {
                // A token error only closes the dialog and prints the stack trace; the user sees
                // no message.
                LoadingDialogFragment.dismissCurrent(activity);
                error.printStackTrace();
            }
        }, activity.getApplicationContext());
    }

    /**
     * Binds each shipment to a row. A click opens the detail screen with the whole loaded list,
     * and a long press offers topping, copy, remark, state, archive and remove actions.
     */
    public class ExpressHomeAdapter extends CommonHeaderFooterAdapter<Express> {
        public ExpressHomeAdapter(EasyActivity activity) {
            super(activity, R.layout.express_manage_list_item);
        }

        @Override
        public void convert(ViewHolder holder, final Express item, final int position) {
            if (item == null) {
                return;
            }
            // A remark image with a network URL replaces the company logo; any other value falls
            // back to the logo, with the default company picture as placeholder.
            GlideUtils.with(activity).load(!TextUtils.isEmpty(item.getRemarkImage()) && URLUtil.isNetworkUrl(item.getRemarkImage()) ? item.getRemarkImage() : ExpressUtils.getCompanyLogo(activity, item.getCompany())).placeholder(R.drawable.company_default).roundedCorners(DimenUtils.dp2px(activity, 5)).into(holder.getView(R.id.express_manage_list_item_company_logo));
            holder.setText(R.id.express_manage_list_item_remark, item.getRemark());
            holder.setVisible(R.id.express_manage_list_item_remark, !TextUtils.isEmpty(item.getRemark()));
            holder.setTextFt(R.id.express_manage_list_item_expressno, ExpressUtils.getCompanySubName(activity, item.getCompany()) + " " + item.getExpressNo());
            // The state text is coloured by the state colour and code. The extra description is
            // added in parentheses only when it is non-empty and differs from the main one.
            // "sender -> receiver" cities are added only when the send city is set.
            holder.setTextFt(R.id.express_manage_list_item_state_desc, new Spanny(item.getStateDesc() + (!TextUtils.isEmpty(item.getStateDescEx()) && !TextUtils.equals(item.getStateDesc(), item.getStateDescEx()) ? "(" + item.getStateDescEx() + ")" : ""), new ForegroundColorSpan(ExpressUtils.stateTextColor(item.getStateColor(), item.getState()))).append("  ").append(!TextUtils.isEmpty(item.getSendCity()) ? item.getSendCity() + " -> " + item.getReceiveCity() : ""));
            // List mode 1, the default, allows two lines of transport text and shows one extra
            // line. States 300 to 399 and 406 show the effective description. Others show the
            // day-hour description, if set, with any stagnation note added. A state of 350
            // therefore shows the effective text, and 400 goes to the day-hour check.
            if (UserBaseUtils.getVipConfig(activity, "setting_home_list_mode", 1) == 1) {
                ((TextView) holder.getView(R.id.express_manage_list_item_transport_content)).setMaxLines(2);
                if ((item.getState() >= 300 && item.getState() < 400) || (item.getState() == 406)) {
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
                ((TextView) holder.getView(R.id.express_manage_list_item_transport_content)).setMaxLines(1);
                // Any other list mode allows one transport line and hides the extra line.
                holder.setVisibility(R.id.express_manage_list_item_effective_desc, View.GONE);
            }
            // The first transport entry is shown as a relative time and its content, with the
            // full-width brackets turned into ASCII ones.
            if (item.getTransports() != null && item.getTransports().size() > 0) {
                holder.setTextFt(R.id.express_manage_list_item_transport_content, ExpressUtils.formatRelativeTime(activity, item.getTransports().get(0).getTime()) + " | " + item.getTransports().get(0).getContent().replace("【", "[").replace("】", "]"));
            } else if (TextUtils.isEmpty(item.getPhone4Code()) && (TextUtils.equals(item.getShipperCode(), "SF") || TextUtils.equals(item.getShipperCode(), "ZTO") || TextUtils.equals(item.getShipperCode(), "KYSY"))) {
                holder.setText(R.id.express_manage_list_item_transport_content, new Spanny(activity.getString(R.string.express_detail_input_phone_4_code), new ForegroundColorSpan(Color.RED)));
            } else {
                holder.setText(R.id.express_manage_list_item_transport_content, R.string.express_detail_empty);
            }
            holder.setVisibility(R.id.express_manage_list_item_select, View.GONE);
            // A topping value of 1 marks the row as selected, which is how pinned rows are told
            // apart; other values leave it unselected.
            holder.itemView.setSelected(item.getTopping() == 1);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab type, courier filter and list are read when the click happens, not
                    // when the row was bound.
                    String type = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getTag().toString();
                    String shipper_code = filterCompany != null ? filterCompany.getShipperCode() : "";
                    // Every loaded row is reduced to its number, shipper code, phone code and
                    // state. These go to the detail screen as JSON, together with the current
                    // page, tab type, row position and filter.
                    List<JsonObject> list = new ArrayList<>();
                    for (Express express : mAdapter.getList()) {
                        JsonObject object = new JsonObject();
                        object.addProperty("expressNo", express.getExpressNo());
                        object.addProperty("shipperCode", express.getShipperCode());
                        object.addProperty("phone4Code", express.getPhone4Code());
                        object.addProperty("state", express.getState() + "");
                        list.add(object);
                    }
                    // The row's company is cached under "company_" plus its shipper code before
                    // the detail screen opens, just as the filter branch caches a chosen company.
                    PreferencesUtils.set(activity, "company_" + item.getShipperCode(), GsonUtils.toJson(item.getCompany()));
                    activity.startActivityForResult(new Intent(activity, ExpressDetailActivity.class).putExtra("expressNo", item.getExpressNo()).putExtra("shipperCode", item.getShipperCode()).putExtra("phone4Code", item.getPhone4Code()).putExtra("remark", item.getRemark()).putExtra("remarkImage", item.getRemarkImage()).putExtra("state", item.getState() + "").putExtra("express_list", GsonUtils.toJson(list)).putExtra("express_page", mAdapter.getPage() + "").putExtra("express_type", type).putExtra("express_index", position + "").putExtra("shipper_code", shipper_code), REQUEST_CODE_DETAIL);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The first menu entry switches between pin and unpin based on the current
                    // topping value. Choices are then matched by their text, not their position,
                    // so every label below must stay distinct.
                    final List<String> list = new ArrayList<String>();
                    list.add(activity.getString(item.getTopping() == 1 ? R.string.express_detail_array_topping_cancel : R.string.express_detail_array_topping));
                    list.add(activity.getString(R.string.express_detail_array_copy));
                    list.add(activity.getString(R.string.express_detail_array_remark));
                    list.add(activity.getString(R.string.express_detail_array_remark_state));
                    list.add(activity.getString(R.string.express_detail_array_archive));
                    list.add(activity.getString(R.string.express_detail_array_remove));
                    final String[] items = list.toArray(new String[list.size()]);
                    EasyAlertDialogFragment.newInstance().title(ExpressUtils.getCompanySubName(activity, item.getCompany()) + " " + item.getExpressNo()).items(items, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialogFragment, int position) {
                            if (TextUtils.equals(list.get(position), getString(R.string.express_detail_array_topping_cancel)) || TextUtils.equals(list.get(position), getString(R.string.express_detail_array_topping))) {
                                // Sends the opposite topping value, 1 or 0, and reloads page 1
                                // with the current row count whatever the reply is.
                                ExpressHttpClient.userExpressTopping(activity, item, item.getTopping() == 1 ? 0 : 1, new Consumer<EasyBaseEvent>() {
                                    @Override
                                    public void accept(EasyBaseEvent event) throws Exception {
                                        ExpressHomeFragment.this.onRefreshFirstCountExpress(mAdapter.getItemCount());
                                    }
                                });
                            }
                            if (TextUtils.equals(list.get(position), getString(R.string.express_detail_array_copy))) {
                                ClipboardUtils.copyToClipboard(activity, item.getExpressNo(), new ClipboardUtils.ClipboardListener<CharSequence>() {
                                    @Override
                                    public void onClipboard(int code, CharSequence text) {
                                        // The success toast is shown only when the clipboard
                                        // reports code 1 with non-empty text.
                                        if (code == 1 && !TextUtils.isEmpty(text)) {
                                            ToastUtils.show(activity, activity.getString(cn.drabevex.android.R.string.social_copy_success));
                                        }
                                    }
                                });
                            }
                            if (TextUtils.equals(list.get(position), getString(R.string.express_detail_array_remark))) {
                                // The remark screen is opened with REQUEST_CODE_DETAIL, so its
                                // result goes to the detail branch of onActivityResult, not to the
                                // REQUEST_CODE_REMARK branch.
                                activity.startActivityForResult(new Intent(activity, ExpressRemarkActivity.class).putExtra("express", GsonUtils.toJson(item)), REQUEST_CODE_DETAIL);
                            }
                            if (TextUtils.equals(list.get(position), getString(R.string.express_detail_array_remark_state))) {
                                String[] stateDescItems = activity.getResources().getStringArray(R.array.express_state_desc_list);
                                EasyAlertDialogFragment.newInstance().title(R.string.express_detail_array_remark_state_as).items(stateDescItems, new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialogFragment, int position) {
                                        LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_waiting).show(activity);
                                        // The chosen position in the label array selects the state
                                        // value at the same index of express_state_list, so the
                                        // two arrays must keep the same order and length.
                                        String state = activity.getResources().getStringArray(R.array.express_state_list)[position];
                                        ExpressHttpClient.userExpressRemarkState(activity, item, state, new Consumer<EasyBaseEvent>() {
                                            @Override
                                            public void accept(EasyBaseEvent event) throws Throwable {
                                                LoadingDialogFragment.dismissCurrent(activity);
                                                if (event != null && event.code == 0) {
                                                    // A successful reply removes the row locally first,
                                                    // so the reload asks for one row fewer; for example,
                                                    // 10 rows become a page-1 request for 9.
                                                    mAdapter.getList().remove(item);
                                                }
                                                ExpressHomeFragment.this.onRefreshFirstCountExpress(mAdapter.getItemCount());
                                            }
                                        });
                                    }
                                }).show(activity);
                            }
                            if (TextUtils.equals(list.get(position), getString(R.string.express_detail_array_archive))) {
                                // Archiving asks for confirmation first, then works like the state
                                // change: it removes the row on success and always reloads with
                                // the current count.
                                EasyAlertDialogFragment.newInstance().title(R.string.express_detail_array_archive).content(R.string.express_detail_tips_archive_message).positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialogFragment, int position) {
                                        LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_waiting).show(activity);
                                        ExpressHttpClient.userExpressArchive(activity, item, new Consumer<EasyBaseEvent>() {
                                            @Override
                                            public void accept(EasyBaseEvent event) throws Throwable {
                                                LoadingDialogFragment.dismissCurrent(activity);
                                                if (event != null && event.code == 0) {
                                                    mAdapter.getList().remove(item);
                                                }
                                                ExpressHomeFragment.this.onRefreshFirstCountExpress(mAdapter.getItemCount());
                                            }
                                        });
                                    }
                                }).negativeButton(cn.drabevex.android.R.string.dialog_cancel, null).show(activity);
                            }
                            if (TextUtils.equals(list.get(position), getString(R.string.express_detail_array_remove))) {
                                // Removal also asks for confirmation, then removes the row locally
                                // on success and reloads page 1 with the count left.
                                EasyAlertDialogFragment.newInstance().title(R.string.express_detail_array_remove).content(R.string.express_detail_tips_remove_message).positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialogFragment, int position) {
                                        LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_waiting).show(activity);
                                        ExpressHttpClient.userExpressRemove(activity, item, new Consumer<EasyBaseEvent>() {
                                            @Override
                                            public void accept(EasyBaseEvent event) throws Throwable {
                                                LoadingDialogFragment.dismissCurrent(activity);
                                                if (event != null && event.code == 0) {
                                                    mAdapter.getList().remove(item);
                                                }
                                                ExpressHomeFragment.this.onRefreshFirstCountExpress(mAdapter.getItemCount());
                                            }
                                        });
                                    }

                                }).negativeButton(cn.drabevex.android.R.string.dialog_cancel, null).show(activity);
                            }
                        }
                    }).show(activity);
                    // Returning true consumes the long press, so the row's click listener does not
                    // also open the detail screen.
                    return true;
                }
            });
        }
    }
}
