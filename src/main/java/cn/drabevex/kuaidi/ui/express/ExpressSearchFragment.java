/*
 * Search screen for parcel tracking numbers: text typed into the title bar's search box, scanned
 * from a barcode, or passed in as an argument is sent to CompanyHttpClient.autoSelectInfoListV2,
 * and the returned company suggestions are shown in a paged RecyclerView. Every request goes
 * through one shared Disposable, which is disposed before a new request starts, so a stale
 * response cannot overwrite a newer one, and which is disposed again when the view is destroyed.
 * When the result list is empty, a flow of previously searched numbers is shown instead; tapping
 * one of them writes it back into the search box, which starts a new search. Tapping a suggestion
 * saves the number to history, caches the company JSON in preferences and opens
 * ExpressDetailActivity.
 */
package cn.drabevex.kuaidi.ui.express;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.adplus.AdPlusUtils;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.qrcode.ZxingCapture;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;
import cn.drabevex.easyandroid.view.flowlayout.FlowLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.ui.company.AutoSelectInfo;
import cn.drabevex.kuaidi.ui.company.Company;
import cn.drabevex.kuaidi.ui.company.CompanyHttpClient;
import cn.drabevex.kuaidi.ui.company.CompanyListActivity;
import cn.drabevex.kuaidi.util.ExpressLocalFileCacheUtils;
import cn.drabevex.kuaidi.util.ExpressSearchHistoryUtils;
import cn.drabevex.kuaidi.util.ExpressUtils;

import com.google.zxing.integration.android.IntentResult;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Implements TextWatcher so that every edit of the search box triggers a lookup, and
 * OnLoadListener so that RefreshLayout can ask for the next page.
 */
public class ExpressSearchFragment extends EasyFragment implements TextWatcher, OnLoadListener {
    protected AutoExpressListAdapter mAdapter;
    protected RecyclerView mRecyclerView;
    /**
     * Holds one inflated chip per stored history entry; the chips are rebuilt from scratch each
     * time updateHistoryFlowLayout runs.
     */
    protected FlowLayout historyFlowLayout;
    /**
     * Container for the history chips. Its visibility is toggled against mRefreshLayout, so only
     * one of history and results shows at a time.
     */
    protected LinearLayout historyLayout;
    protected EditText searchView;
    protected TitleBar mTitleBar;

    /**
     * Seeds the two keys that are later read back with BundleUtils.getExtra from the arguments:
     * the search layout mode given to the title bar and an initial text to scan for tracking
     * numbers.
     */
    public ExpressSearchFragment() {
        put("searchLayoutMode", "2");
        put("expressNo", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.express_search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);

        mRecyclerView = ViewFindUtils.findView(view, R.id.express_search_suggest_recyclerview);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        historyFlowLayout = ViewFindUtils.findView(view, R.id.express_search_history_flowlayout);
        historyLayout = ViewFindUtils.findView(view, R.id.express_search_history_layout);

        // The adapter must exist before any text watcher or load callback fires, because all of
        // them read mAdapter.getList(), getPage() or getPageSize().
        mAdapter = new AutoExpressListAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setRefreshEnabled(true);
        // Binds pull-to-load to the RecyclerView; scrolling to the end calls onLoad, which
        // requests page getPage() + 1.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);

        mTitleBar.setRightAction(new TitleBar.AbstractAction(cn.drabevex.android.R.drawable.ic_action_scan) {
            @Override
            public void performAction(View actionView) {
                // The camera permission is requested before the scanner opens. The scan result
                // comes back through onActivityResult, where ZxingCapture.parseActivityResult
                // extracts it.
                EasyPermission.with(activity).permissions(Manifest.permission.CAMERA).askAlertShowOnce(true).askAlertContent(R.string.kuaidi_easypermission_camera_to_scan).neverAskAlertContent(R.string.kuaidi_easypermission_camera_to_scan)
                        .start(new EasyPermission.PermissionCallback() {
                            @Override
                            public void onPermissionGranted(int tag, String[] permissions) {
                                ZxingCapture.create(activity).captureActivity(ExpressCaptureActivity.class).start();
                            }

                            @Override
                            public void onPermissionDenied(int tag, String[] permissions) {
                                ToastUtils.show(activity, cn.drabevex.android.R.string.image_selector_permission_camera);
                            }
                        });
            }
        });
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        // The layout mode argument picks the style of the search box; the returned EditText is the
        // single text source for onSearchClick, onLoad and the history taps.
        searchView = mTitleBar.setSearchAction(BundleUtils.getExtra(getArguments(), "searchLayoutMode", ""), null);
        // Doubles the right padding and zeroes the vertical padding, leaving room at the end of
        // the field and letting the CENTER_VERTICAL gravity set below align the text.
        searchView.setPadding(searchView.getPaddingLeft(), 0, searchView.getPaddingRight() * 2, 0);
        searchView.addTextChangedListener(this);
        searchView.setHint(R.string.express_search_input_id_hint);
        searchView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        searchView.setCursorVisible(true);
        searchView.setTag(R.string.app_name, "0");
        // Places the cursor after any text already present.
        searchView.setSelection(searchView.getText().length());
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search key runs the same path as an explicit search. Returning false
                // leaves the event to the default editor handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchClick(null);
                }
                return false;
            }
        });

        ViewFindUtils.setOnClickListener(view, R.id.express_search_history_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fast-click guard stops a double tap from running the clear twice.
                if (ClickUtils.isFastClick()) {
                    return;
                }

                // Clears the stored history first, then the chips, so the screen matches storage
                // even if updateHistoryFlowLayout is never called again.
                ExpressSearchHistoryUtils.historyClear(activity);
                historyFlowLayout.removeAllViews();
            }
        });
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // Posted with a 200 ms delay on the decor view, so the argument text is matched after the
        // view hierarchy is laid out. Setting text here fires onTextChanged, which in turn starts
        // a search.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                matcherExpressNoList(BundleUtils.getExtra(getArguments(), "expressNo", ""));
            }
        }, 200);
        final AdPlus adPlus = new AdPlus().vipGet(true);
        adPlus.loadBannerAd(activity, ViewFindUtils.findView(view, R.id.express_search_ad_layout), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the history only when no request is pending (disposable null or already
        // disposed). This avoids flashing the history over results that are about to arrive.
        if (getUserVisibleHint() && (disposable == null || disposable.isDisposed())) {
            updateHistoryFlowLayout();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending lookup so that its callbacks cannot touch views that are being torn
        // down.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Picks between results and history from the adapter's list size. With one or more items it
     * shows results only. With no items it shows history only if storage has entries, hides the
     * results, and rebuilds every chip from ExpressSearchHistoryUtils.historyList.
     */
    public void updateHistoryFlowLayout() {
        if (mAdapter.getList().size() >= 1) {
            historyLayout.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            List<String> list = ExpressSearchHistoryUtils.historyList(activity);
            historyLayout.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
            mRefreshLayout.setVisibility(View.GONE);
            historyFlowLayout.removeAllViews();
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    final String item = list.get(i);
                    View tagItem = LayoutInflater.from(activity).inflate(cn.drabevex.android.R.layout.goods_search_hotwords_item_layout, null);
                    ViewFindUtils.setText(tagItem, cn.drabevex.android.R.id.goods_search_hotwords_item_text, item);
                    tagItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            // Setting the text fires onTextChanged, which hides the history and
                            // queries the tapped number; no explicit search call is needed.
                            searchView.setText(item);
                        }
                    });
                    historyFlowLayout.addView(tagItem);
                }
            }
        }
    }

    /**
     * Shared sink for the success and error callbacks of all three request paths. The error paths
     * pass a synthetic event with code -1, the error message and a null list, which the null check
     * in the copy loop below tolerates.
     */
    public void callBackSearchCompanyList(final EasyListEvent<AutoSelectInfo> event, final String expressNo, int page) {
        // The number is set before setPageItems, because the company-guess rows read the adapter's
        // expressNo when they are bound and again when clicked.
        mAdapter.setExpressNo(expressNo);
        // Copied into a List<Object> because the adapter's items mix AutoSelectInfo with raw ad
        // Views.
        List<Object> list = new ArrayList<>();
        for (int i = 0; event.list != null && i < event.list.size(); i++) {
            list.add(event.list.get(i));
        }
        // setPageItems receives the code and message, so error and empty states are left to the
        // adapter; the retry listener passed here does nothing.
        mAdapter.setPageItems(activity, null, mRefreshLayout, mRecyclerView, event.code, event.message, list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 手动添加一条自定义快递公司
        if (page <= 1 && !Pattern.matches(".*[\\u4e00-\\u9fa5]+.*", expressNo)) {
            // A blank AutoSelectInfo is routed by the delegates' isForViewType checks. With an
            // empty company sub name, it falls to the "choose company" row, which opens
            // CompanyListActivity.
            mAdapter.addItem(new AutoSelectInfo());
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        // Called last, so the history/results toggle reflects the list just applied.
        updateHistoryFlowLayout();
    }

    public void onSearchClick(final View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }

        // Rejects both truly empty text and text that blankSpaceReplace reduces to nothing, such
        // as "   ". Both cases show the same toast.
        if (TextUtils.isEmpty(this.searchView.getText()) || TextUtils.isEmpty(ExpressUtils.blankSpaceReplace(this.searchView.getText().toString()))) {
            ToastUtils.show(activity, R.string.express_search_empty_expressno);
            return;
        }

        final String expressNo = ExpressUtils.blankSpaceReplace(this.searchView.getText().toString());
        // Disposing the previous request first keeps the single-handle rule: at most one lookup is
        // live.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // Always requests page 1, so a search triggered by the search key restarts paging.
        disposable = CompanyHttpClient.autoSelectInfoListV2(activity, expressNo, mAdapter.getPageSize(), 1).observeToEasyList(AutoSelectInfo.class).subscribe(new Consumer<EasyListEvent<AutoSelectInfo>>() {
            @Override
            public void accept(EasyListEvent<AutoSelectInfo> event) throws Throwable {
                callBackSearchCompanyList(event, expressNo, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                LogUtils.e(throwable, throwable.getMessage());
                callBackSearchCompanyList(new EasyListEvent<AutoSelectInfo>(-1, throwable.getMessage(), null, null), expressNo, 1);
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        // A non-blank edit switches straight to the results view, before the network responds.
        if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.toString().trim()) && s.length() > 0) {
            historyLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            // Short all-digit input is not sent. "123456" returns here, while "1234567" or "12a"
            // are queried. The list is left as it was in this case.
            if (s.length() <= 6 && Pattern.matches("\\d+", s)) {
                return;
            }


            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            // The query uses the raw text without blankSpaceReplace, unlike onSearchClick and
            // onLoad.
            disposable = CompanyHttpClient.autoSelectInfoListV2(activity, s.toString(), mAdapter.getPageSize(), 1).observeToEasyList(AutoSelectInfo.class).subscribe(new Consumer<EasyListEvent<AutoSelectInfo>>() {
                @Override
                public void accept(EasyListEvent<AutoSelectInfo> event) throws Throwable {
                    // The number shown in the rows is upper-cased with Locale.US, so "sf123" is
                    // displayed and saved as "SF123" regardless of the device locale.
                    callBackSearchCompanyList(event, s.toString().toUpperCase(Locale.US), 1);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    LogUtils.e(throwable, throwable.getMessage());
                    callBackSearchCompanyList(new EasyListEvent<AutoSelectInfo>(-1, throwable.getMessage(), null, null), s.toString().toUpperCase(Locale.US), 1);
                }
            });
        } else {
            // Empty or blank text cancels the pending lookup and clears the list, so
            // updateHistoryFlowLayout sees zero items and brings the history back.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            mAdapter.clear();
            updateHistoryFlowLayout();
        }
    }

    /**
     * Loads the next page for the current search text. It applies the same emptiness check and
     * single-request rule as onSearchClick, but asks for getPage() + 1.
     */
    @Override
    public void onLoad() {
        if (TextUtils.isEmpty(this.searchView.getText()) || TextUtils.isEmpty(ExpressUtils.blankSpaceReplace(this.searchView.getText().toString()))) {
            ToastUtils.show(activity, R.string.express_search_empty_expressno);
            return;
        }

        final String expressNo = ExpressUtils.blankSpaceReplace(this.searchView.getText().toString());
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = CompanyHttpClient.autoSelectInfoListV2(activity, expressNo, mAdapter.getPageSize(), mAdapter.getPage() + 1).observeToEasyList(AutoSelectInfo.class).subscribe(new Consumer<EasyListEvent<AutoSelectInfo>>() {
            @Override
            public void accept(EasyListEvent<AutoSelectInfo> event) throws Throwable {
                // The page number is recomputed from the adapter when the response arrives, rather
                // than captured when the request was made.
                callBackSearchCompanyList(event, expressNo, mAdapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                LogUtils.e(throwable, throwable.getMessage());
                callBackSearchCompanyList(new EasyListEvent<AutoSelectInfo>(-1, throwable.getMessage(), null, null), expressNo, mAdapter.getPage() + 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A company picked in CompanyListActivity is accepted only while the fragment is attached,
        // the activity is alive and the result is OK with a "company" extra.
        if (isAdded() && !ActivityUtils.isDestroyed(activity) && requestCode == CompanyListActivity.REQUEST_COMPANY && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("company")) {
            String companyString = data.getStringExtra("company");
            if (!TextUtils.isEmpty(companyString)) {
                Company company = GsonUtils.fromJson(companyString, Company.class);
                if (company != null) {
                    // The history entry and the detail screen both use the current search box
                    // text, cleaned by blankSpaceReplace, as the number.
                    ExpressSearchHistoryUtils.historyAdd(activity, ExpressUtils.blankSpaceReplace(searchView.getText().toString()));
                    // The company JSON is cached under "company_" plus its shipper code before the
                    // detail screen opens, matching what the adapter rows do on click.
                    PreferencesUtils.set(activity, "company_" + company.getShipperCode(), GsonUtils.toJson(company));
                    // Phone4Code, remark and remarkImage are sent as empty strings because a
                    // hand-picked company carries none of them. The request code 20091 is shared
                    // by every detail and identify launch in this class.
                    activity.startActivityForResult(new Intent(activity, ExpressDetailActivity.class).putExtra("expressNo", ExpressUtils.blankSpaceReplace(searchView.getText().toString())).putExtra("shipperCode", company.getShipperCode()).putExtra("phone4Code", "").putExtra("remark", "").putExtra("remarkImage", ""), 20091);
                }
            }
        }

        // The scan parse runs separately from the company branch, so any result is also checked
        // for scanner contents.
        IntentResult scanResult = ZxingCapture.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            if (!TextUtils.isEmpty(scanResult.getContents())) {
                matcherExpressNoList(scanResult.getContents());
            }
        }
    }


    /**
     * Routes text to the search box according to how many tracking numbers ExpressUtils finds in
     * it. With none it shows a toast, with one it fills the box directly, and with several it asks
     * the user.
     */
    public void matcherExpressNoList(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        final List<String> list = ExpressUtils.matcherExpressNoList(text);
        // With one match, the clipboard is overwritten with an empty string and the number is set
        // as text, which triggers the search through onTextChanged.
        if (list.size() == 1) {
            ClipboardUtils.copyToClipboard(activity, "", null);
            searchView.setText(list.get(0));
        } else if (list.size() > 1) {
            // With several matches, the dialog shows the full source text and offers two paths:
            // batch identification (positive) or picking a single number (negative).
            EasyAlertDialogFragment.newInstance().title(R.string.express_home_match_title).message(text).positiveButton(R.string.express_identify_title, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialog, int which) {
                    // Batch identification needs a VIP user or the isStoreVerify flag; otherwise a
                    // free-for-function prompt is shown and nothing else happens.
                    if (!UserBaseUtils.isVip(UserBaseUtils.getCurUser(activity, false)) && !EasyPreferences.isStoreVerify(activity)) {
                        AdPlusUtils.showFreeForFunction(activity);
                        return;
                    }
                    ClipboardUtils.copyToClipboard(activity, "", null);
                    // The text is written to a temp file, and only its path is passed to
                    // ExpressIdentifyActivity.
                    activity.startActivityForResult(new Intent(activity, ExpressIdentifyActivity.class).putExtra("path", ExpressLocalFileCacheUtils.tempToFileAndReturnPath(activity, text)), 20091);
                }
            }).negativeButton(R.string.express_home_clipboard_button, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialog, int which) {
                    // The list dialog reuses the captured list, so the chosen index maps directly
                    // to a number, which is then set as text to start the search.
                    EasyAlertDialogFragment.newInstance().title(R.string.express_home_picture_ocr_dialog_title).items(list, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int index) {
                            ClipboardUtils.copyToClipboard(activity, "", null);
                            searchView.setText(list.get(index));
                        }
                    }).show(activity);
                }
            }).show(activity);
        } else {
            ToastUtils.show(activity, R.string.express_home_picture_ocr_dialog_no_express);
        }
    }

    /**
     * Renders mixed items through four delegates, chosen by isForViewType. A View item takes the
     * ad slot. Every AutoSelectInfo matches exactly one of the other three, decided by whether the
     * company sub name is empty and, when it is not, whether getExpressNo is empty.
     */
    public class AutoExpressListAdapter extends MultiItemHeaderFooterAdapter<Object> {
        /**
         * The number last passed by callBackSearchCompanyList; the company-guess rows display it
         * and hand it to the detail screen.
         */
        String expressNo;

        AutoExpressListAdapter(EasyActivity pActivity) {
            super(pActivity);
            addItemViewDelegate(new ItemViewDelegate<Object>() {
                @Override
                public int getItemViewLayoutId() {
                    return cn.drabevex.android.R.layout.ad_plus_native_adapter_item;
                }

                @Override
                public boolean isForViewType(Object item, int position) {
                    // Raw Views, such as native ad views, are inserted as list items and wrapped
                    // by this row.
                    return item instanceof View;
                }

                @Override
                public void convert(ViewHolder holder, Object data, int position) {
                    ViewGroup contentView = (ViewGroup) holder.itemView;
                    contentView.setVisibility(View.VISIBLE);
                    contentView.removeAllViews();

                    View view = (View) data;
                    // A recycled ad view may still be attached to a previous row; removing it from
                    // that parent first avoids the exception addView throws for a child that
                    // already has a parent.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeAllViews();
                    }
                    contentView.addView(view);
                }
            });

            addItemViewDelegate(new ItemViewDelegate<Object>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.express_search_item_other;
                }

                @Override
                public boolean isForViewType(Object item, int position) {
                    if (item instanceof View) {
                        return false;
                    }
                    AutoSelectInfo data = (AutoSelectInfo) item;
                    // An item with no resolvable company sub name becomes the manual "choose
                    // company" row, including the blank entry added on page 1.
                    return TextUtils.isEmpty(ExpressUtils.getCompanySubName(activity, data));
                }

                @Override
                public void convert(ViewHolder holder, Object data, int position) {
                    holder.setText(R.id.express_search_item_name, getString(R.string.express_search_choose_company));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts CompanyListActivity with REQUEST_COMPANY; the chosen company
                            // returns through the first branch of onActivityResult.
                            activity.startActivityForResult(new Intent(activity, CompanyListActivity.class).putExtra("showDelete", 0), CompanyListActivity.REQUEST_COMPANY);
                        }
                    });
                }
            });

            addItemViewDelegate(new ItemViewDelegate<Object>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.express_search_item;
                }

                @Override
                public boolean isForViewType(Object item, int position) {
                    if (item instanceof View) {
                        return false;
                    }

                    AutoSelectInfo data = (AutoSelectInfo) item;
                    // A known company with no number of its own is a guess for the typed number,
                    // so the row pairs the company with the adapter's expressNo.
                    return !TextUtils.isEmpty(ExpressUtils.getCompanySubName(activity, data)) && TextUtils.isEmpty(data.getExpressNo());
                }

                @Override
                public void convert(ViewHolder holder, Object data, int position) {
                    final AutoSelectInfo item = (AutoSelectInfo) data;
                    GlideUtils.with(activity).load(ExpressUtils.getCompanyLogo(activity, item)).placeholder(R.drawable.company_default).roundedCorners(DimenUtils.dp2px(activity, 5)).into(holder.getView(R.id.express_search_item_logo));
                    holder.setTextFt(R.id.express_search_item_name, ExpressUtils.getCompanySubName(activity, item) + " " + expressNo);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click saves history, caches the company JSON under "company_"
                            // plus the shipper code, and opens the detail screen with the item's
                            // remark, image and state.
                            ExpressSearchHistoryUtils.historyAdd(activity, expressNo);
                            PreferencesUtils.set(activity, "company_" + item.getShipperCode(), GsonUtils.toJson(item));
                            activity.startActivityForResult(new Intent(activity, ExpressDetailActivity.class).putExtra("expressNo", expressNo).putExtra("shipperCode", item.getShipperCode()).putExtra("phone4Code", "").putExtra("remark", item.getRemark()).putExtra("remarkImage", item.getRemarkImage()).putExtra("state", item.getState() + ""), 20091);
                        }
                    });
                }
            });

            addItemViewDelegate(new ItemViewDelegate<Object>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.express_manage_list_item;
                }

                @Override
                public boolean isForViewType(Object item, int position) {
                    if (item instanceof View) {
                        return false;
                    }

                    AutoSelectInfo data = (AutoSelectInfo) item;
                    // A known company with its own number is an existing parcel, shown in the
                    // richer management row layout.
                    return !TextUtils.isEmpty(ExpressUtils.getCompanySubName(activity, data)) && !TextUtils.isEmpty(data.getExpressNo());
                }

                @Override
                public void convert(ViewHolder holder, Object data, int position) {
                    final AutoSelectInfo item = (AutoSelectInfo) data;
                    // A remark image is used as the logo only when it is a network URL; otherwise
                    // the company logo is used, with a placeholder while loading.
                    GlideUtils.with(activity).load(!TextUtils.isEmpty(item.getRemarkImage()) && URLUtil.isNetworkUrl(item.getRemarkImage()) ? item.getRemarkImage() : ExpressUtils.getCompanyLogo(activity, item)).placeholder(R.drawable.company_default).roundedCorners(DimenUtils.dp2px(activity, 5)).into(holder.getView(R.id.express_manage_list_item_company_logo));
                    holder.setText(R.id.express_manage_list_item_remark, item.getRemark());
                    holder.setVisible(R.id.express_manage_list_item_remark, !TextUtils.isEmpty(item.getRemark()));
                    holder.setTextFt(R.id.express_manage_list_item_expressno, ExpressUtils.getCompanySubName(activity, item) + " " + item.getExpressNo());
                    // The state text is coloured by ExpressUtils.stateTextColor from the item's
                    // state colour and state code.
                    holder.setTextFt(R.id.express_manage_list_item_state_desc, new Spanny(item.getStateDesc(), new ForegroundColorSpan(ExpressUtils.stateTextColor(item.getStateColor(), item.getState()))));
                    holder.setVisibility(R.id.express_manage_list_item_effective_desc, View.GONE);
                    // The newest transport entry is the one at index 0, shown as relative time,
                    // then " | ", then its content with 【 and 】 replaced by [ and ].
                    if (item.getTransports() != null && item.getTransports().size() > 0) {
                        holder.setTextFt(R.id.express_manage_list_item_transport_content, ExpressUtils.formatRelativeTime(activity, item.getTransports().get(0).getTime()) + " | " + item.getTransports().get(0).getContent().replace("【", "[").replace("】", "]"));
                    } else if (TextUtils.isEmpty(item.getPhone4Code()) && (TextUtils.equals(item.getShipperCode(), "SF") || TextUtils.equals(item.getShipperCode(), "ZTO") || TextUtils.equals(item.getShipperCode(), "KYSY"))) {
                        holder.setText(R.id.express_manage_list_item_transport_content, new Spanny(activity.getString(R.string.express_detail_input_phone_4_code), new ForegroundColorSpan(Color.RED)));
                    } else {
                        holder.setText(R.id.express_manage_list_item_transport_content, R.string.express_detail_empty);
                    }

                    holder.setVisibility(R.id.express_manage_list_item_select, View.GONE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Adding "" to the number turns a null getExpressNo into the string
                            // "null" rather than a null history entry.
                            ExpressSearchHistoryUtils.historyAdd(activity, item.getExpressNo() + "");
                            PreferencesUtils.set(activity, "company_" + item.getShipperCode(), GsonUtils.toJson(item));
                            // Unlike the guess row, this row forwards the item's own phone4Code
                            // and number to the detail screen.
                            activity.startActivityForResult(new Intent(activity, ExpressDetailActivity.class).putExtra("expressNo", item.getExpressNo()).putExtra("shipperCode", item.getShipperCode()).putExtra("phone4Code", item.getPhone4Code()).putExtra("remark", item.getRemark()).putExtra("remarkImage", item.getRemarkImage()).putExtra("state", item.getState() + ""), 20091);
                        }
                    });
                }
            });
        }

        public void setExpressNo(String expressNo) {
            this.expressNo = expressNo;
        }

        public String getExpressNo() {
            return expressNo;
        }
    }

    /**
     * Bound in onViewCreated. Its visibility is toggled against historyLayout, and it receives
     * setPageItems results.
     */
    private RefreshLayout mRefreshLayout;
    /**
     * The one live lookup. onSearchClick, onTextChanged and onLoad each dispose it before
     * replacing it, onResume checks it before refreshing history, and onDestroyView disposes it.
     */
    private Disposable disposable;
}
