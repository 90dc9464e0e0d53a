/*
 * Scans parcel numbers with the camera and collects them for upload, on top of
 * ZxingCaptureActivity's single-scan screen. A batch mode, open only to VIP or store-verified
 * users, switches the scanner to continuous decoding, and captureCallback then turns each new
 * number into an Express row in ExpressIdentifyAdapter. Rows are checked against a user-typed
 * intercept list and against numbers already listed, and they take the current remark and filter
 * company. When no filter company is set, onInitData asks CompanyHttpClient to pick a company for
 * every row, and updateExpressCompany fills the answers in. The adapter's list, its selectList and
 * its loadingIndexList of positions stored as strings are shared by all these paths, and import
 * uploads only the selected rows that have a company.
 */
package cn.drabevex.kuaidi.ui.express;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.adplus.AdPlusUtils;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyInputDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.imageselector.ImageSelector;
import cn.drabevex.easyandroid.qrcode.ZxingCapture;
import cn.drabevex.easyandroid.qrcode.ZxingCaptureActivity;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.KeyboardUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.ui.company.Company;
import cn.drabevex.kuaidi.ui.company.CompanyHttpClient;
import cn.drabevex.kuaidi.ui.company.CompanyListActivity;
import cn.drabevex.kuaidi.util.ExpressUtils;

import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍码识别快递信息
 */
public class ExpressCaptureActivity extends ZxingCaptureActivity {
    /**
     * Request code for the company picker opened as a filter, so onActivityResult can tell it
     * apart from the per-row CompanyListActivity.REQUEST_COMPANY picker.
     */
    public static final int REQUEST_FILTER_COMPANY = 201;

    protected RecyclerView mRecyclerView;
    protected ExpressIdentifyAdapter mAdapter;

    protected View interceptView;
    protected TextView interceptTextView;

    protected ImageView filterLogoImageView;
    protected TextView filterNameTextView;
    protected TextView selectedCountText;
    protected TextView selectAllText;

    /**
     * Null means no filter. When set, each new scan gets this company and onInitData skips the
     * automatic company lookup.
     */
    protected Company filterCompany;
    /**
     * Batch remark given to every row when entered and to each later scan; it stays null until the
     * user enters one.
     */
    protected String remark;

    /**
     * Scanned numbers to reject, one trimmed entry per line of the intercept dialog;
     * captureCallback compares against it with exact string equality.
     */
    protected List<String> interceptList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any listener or callback can read it, since captureCallback calls
        // contains on it for every scan.
        interceptList = new ArrayList<>();

        mRecyclerView = ViewFindUtils.findView(view, cn.drabevex.android.R.id.swipe_target);
        interceptView = ViewFindUtils.findView(view, R.id.zxing_batch_intercept);
        interceptTextView = ViewFindUtils.findView(view, R.id.zxing_batch_intercept_no);
        filterLogoImageView = ViewFindUtils.findView(view, R.id.zxing_batch_filter_logo);
        filterNameTextView = ViewFindUtils.findView(view, R.id.zxing_batch_filter_name);
        selectedCountText = ViewFindUtils.findView(view, R.id.express_identify_selected);
        selectAllText = ViewFindUtils.findView(view, R.id.express_identify_select_all);
        mBarcodeScannerView = ViewFindUtils.findView(view, R.id.zxing_barcode_scanner);

        mAdapter = new ExpressIdentifyAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);

        // Shows "0 selected" and the select-all label before any scan arrives.
        setSelectedCountText();

        ViewFindUtils.setOnClickListener(view, R.id.zxing_title_batch, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Batch mode needs either VIP status or store verification; without both the tap
                // goes to AdPlusUtils.showFreeForFunction and the scanner stays in single mode.
                if (!UserBaseUtils.isVip(activity) && !EasyPreferences.isStoreVerify(activity)) {
                    AdPlusUtils.showFreeForFunction(activity);
                } else {
                    ViewFindUtils.setVisible(ExpressCaptureActivity.this.view, R.id.zxing_bottom_layout, false);
                    ViewFindUtils.setVisible(ExpressCaptureActivity.this.view, R.id.zxing_batch_layout, true);
                    decodeContinuous = true;
                    // Pausing and resuming the capture restarts it so the switch to continuous
                    // decoding takes effect on a running camera.
                    if (capture != null) {
                        capture.onPause();
                        capture.onResume();
                        capture.decodeContinuous(ExpressCaptureActivity.this);
                    }
                }
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.zxing_batch_close, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewFindUtils.setVisible(ExpressCaptureActivity.this.view, R.id.zxing_bottom_layout, true);
                ViewFindUtils.setVisible(ExpressCaptureActivity.this.view, R.id.zxing_batch_layout, false);
                decodeContinuous = false;
                // The rows and the selection are cleared only inside this check, so with a null
                // capture the batch list survives leaving batch mode.
                if (capture != null) {
                    capture.onPause();
                    capture.onResume();
                    capture.decodeSingle(ExpressCaptureActivity.this);
                    mAdapter.clear();
                    mAdapter.setSelectList(null);
                }
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.zxing_batch_intercept, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Spanny spanny = new Spanny();
                // Pre-fills the dialog with the current list, one number per line, so the user
                // edits rather than retypes it.
                if (interceptList.size() > 0) {
                    for (int i = 0; i < interceptList.size(); i++) {
                        spanny.append(interceptList.get(i)).append("\n");
                    }
                }
                EasyInputDialogFragment.newInstance().title(R.string.zxing_batch_intercept_dialog_title).hint(R.string.zxing_batch_intercept_dialog_hint).content(spanny).positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyInputDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyInputDialogFragment fragment, EditText editText) {
                        // Empty input keeps the previous list. Otherwise the list is rebuilt from
                        // the lines, for example "A1\n B2 " gives ["A1", "B2"], and the raw text,
                        // not the trimmed entries, is shown in the intercept label.
                        if (!TextUtils.isEmpty(editText.getText())) {
                            interceptList.clear();
                            String[] list = editText.getText().toString().split("\n");
                            for(String item:list) {
                                interceptList.add(item.trim());
                            }
                            interceptTextView.setText(editText.getText().toString());
                        }
                        KeyboardUtils.hideKeyboard(editText);
                    }
                }).show(activity);
            }
        });

        ViewFindUtils.setOnClickListener(view, R.id.zxing_batch_filter, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showDelete=1 is passed so the picker can return with no company, which
                // onActivityResult reads as clearing the filter.
                activity.startActivityForResult(new Intent(activity, CompanyListActivity.class).putExtra("showDelete", 1), REQUEST_FILTER_COMPANY);
            }
        });

        ViewFindUtils.setOnClickListener(view, R.id.express_identify_select_all, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts as a toggle: with 3 rows and 3 selected it clears the selection, with 3
                // rows and 2 selected it selects all 3; with no rows the else branch passes an
                // empty list and nothing gets selected.
                if (mAdapter.getSelectList().size() == mAdapter.getItemCount() && mAdapter.getItemCount() != 0) {
                    mAdapter.setSelectList(null);
                } else {
                    mAdapter.setSelectList(mAdapter.getList());
                }
            }
        });

        ViewFindUtils.setOnClickListener(view, R.id.express_identify_batch_remark, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EasyInputDialogFragment.newInstance().title(R.string.express_manage_batch_remark).content("").positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyInputDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyInputDialogFragment fragment, EditText editText) {
                        // The remark is written to every row, selected or not, and kept in remark
                        // so later scans get it as well; empty input changes nothing.
                        if (!TextUtils.isEmpty(editText.getText())) {
                            remark = editText.getText().toString();
                            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                                mAdapter.getItem(i).setRemark(remark);
                            }
                            mAdapter.notifyDataSetChanged();
                            setSelectedCountText();
                        }
                        KeyboardUtils.hideKeyboard(editText);
                    }
                }).show(activity);
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.express_identify_import, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Express> importNoList = new ArrayList<>();
                // Only selected rows with a company are uploaded; if none qualify, the tap does
                // nothing and no dialog appears.
                for (Express express : mAdapter.getSelectList()) {
                    if (express.getCompany() != null) {
                        importNoList.add(express);
                    }
                }
                if (importNoList.size() > 0) {
                    LoadingDialogFragment.newInstance().text(R.string.express_importing).show(activity);
                    // The screen closes in the callback once the upload answers, after the loading
                    // dialog is dismissed and the event message is toasted.
                    ExpressHttpClient.userExpressUpload(activity, importNoList, new Consumer<EasyBaseEvent>() {
                        @Override
                        public void accept(EasyBaseEvent event) throws Throwable {
                            LoadingDialogFragment.dismissCurrent(activity);
                            ToastUtils.show(activity, event.message);
                            finish();
                        }
                    });
                }
            }
        });

        // Shows the picture button so a barcode can also be read from an image chosen through
        // ImageSelector.
        ViewFindUtils.setVisible(view, R.id.zxing_title_picture, true);
        ViewFindUtils.setOnClickListener(view, R.id.zxing_title_picture, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageSelector.create().askAlertShowOnce(true).askAlertContentImage(activity.getString(R.string.kuaidi_easypermission_media_image_to_scan)).start(activity);
            }
        });

        // Both bottom bars are passed to setNavigationBar, because either one may be visible
        // depending on the mode.
        activity.setNavigationBar(0, ViewFindUtils.findView(view, R.id.zxing_bottom_layout), null);
        activity.setNavigationBar(0, ViewFindUtils.findView(view, R.id.zxing_batch_layout), null);
    }

    @Override
    public void captureCallback(int requestCode, Intent data) {
        // The parent handles the result first; this override only adds batch handling for results
        // with non-empty contents.
        super.captureCallback(requestCode, data);
        IntentResult result = ZxingCapture.parseActivityResult(10051, requestCode, data);
        if (result != null && !TextUtils.isEmpty(result.getContents())) {
            // Intercept check comes before the duplicate check, so a number on the intercept list
            // reports as intercepted even when it is already listed.
            if(interceptList.contains(result.getContents())) {
                EasyAlertDialogFragment.newInstance().title(cn.drabevex.android.R.string.dialog_notice).message(result.getContents() + " " + getString(R.string.zxing_batch_intercept_dialog_intercepted)).negativeButton(cn.drabevex.android.R.string.button_ok, null).show(activity);
                return;
            }
            // The remark and filter company are copied onto the row at scan time; changing either
            // later affects only new scans, except for the batch remark dialog.
            Express express = new Express();
            express.setExpressNo(result.getContents());
            express.setRemark(remark);
            if(filterCompany != null) {
                express.setShipperCode(filterCompany.getShipperCode());
                express.setCompany(filterCompany);
            }
            // Exact match on the number against every row; a repeat shows a notice and adds
            // nothing, so each number appears in at most one row.
            for(int i=0;i<mAdapter.getItemCount(); i++) {
                if(TextUtils.equals(mAdapter.getItem(i).getExpressNo(), express.getExpressNo())) {
                    EasyAlertDialogFragment.newInstance().title(cn.drabevex.android.R.string.dialog_notice).message(result.getContents() + " " + getString(R.string.zxing_batch_intercept_dialog_ignore)).negativeButton(cn.drabevex.android.R.string.button_ok, null).show(activity);
                    return;
                }
            }
            mAdapter.addItem(express);
            // Scrolls to the last index of the list, where the new row is expected after addItem.
            mRecyclerView.smoothScrollToPosition(mAdapter.getList().size() - 1);
            // New scans start out selected, so they are ready for import without a tap.
            if (!mAdapter.getSelectList().contains(express)) {
                mAdapter.getSelectList().add(express);
            }
            setSelectedCountText();
            // Reruns the company lookup over the whole list after each accepted scan, so rows that
            // are still missing a company get another try.
            onInitData();
        }
    }

    public void setSelectedCountText() {
        // The count is passed to the format string as a String, built with + "".
        selectedCountText.setText(String.format(activity.getString(R.string.express_manage_selected), mAdapter.getSelectList().size() + ""));
        // Same rule as the select-all listener: the label offers cancel only when every row is
        // selected and the list is not empty.
        if (mAdapter.getSelectList().size() == mAdapter.getItemCount() && mAdapter.getItemCount() != 0) {
            selectAllText.setText(R.string.express_manage_select_cancel);
        } else {
            selectAllText.setText(R.string.express_manage_select_all);
        }
    }

    @Override
    public void onInitData() {
        // Without a network connection, nothing is requested and rows keep whatever company they
        // have.
        if (NetworkUtils.isConnected(activity)) {
            // With a filter set, every new row already carries the filter company, so no lookup is
            // needed.
            if(filterCompany != null) {
                return;
            }
            CompanyHttpClient.autoSelectInfoList(activity, mAdapter.getList(), new Consumer<Express>() {
                @Override
                public void accept(Express express) throws Throwable {
                    // A result without a company marks the first row with that number as loading
                    // by adding its position as a string, for example row 2 adds "2", and scrolls
                    // to it.
                    if(express.getCompany() == null) {
                        for (int i = 0; i < mAdapter.getItemCount(); i++) {
                            if (TextUtils.equals(mAdapter.getItem(i).getExpressNo(), express.getExpressNo())) {
                                mAdapter.getLoadingIndexList().add(i + "");
                                mRecyclerView.smoothScrollToPosition(i);
                                break;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        setSelectedCountText();
                    }
                    // A result with a company is written into the matching row by
                    // updateExpressCompany, which also clears that row's loading marker.
                    if(express.getCompany() != null) {
                        updateExpressCompany(express.getExpressNo(), express.getCompany());
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    // On error all loading markers are dropped, so no row keeps its spinner.
                    mAdapter.getLoadingIndexList().clear();
                    mAdapter.notifyDataSetChanged();
                    setSelectedCountText();
                }
            }, new Action() {
                @Override
                public void run() throws Throwable {
                    // On completion the markers are cleared the same way, including any whose row
                    // never received a company.
                    mAdapter.getLoadingIndexList().clear();
                    mAdapter.notifyDataSetChanged();
                    setSelectedCountText();
                }
            });
        }
    }

    /**
     * Sets the company on the first row with this number and selects that row when it had no
     * company before, so a row that had one keeps the user's choice. Its loading marker is removed
     * by position.
     */
    public void updateExpressCompany(String expressNo, Company company) {
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            Express express = mAdapter.getItem(i);
            if(TextUtils.equals(expressNo, express.getExpressNo())) {
                // Recorded before the company is overwritten, because it decides whether this row
                // is auto-selected.
                boolean hadNoCompany = express.getCompany() == null;
                express.setShipperCode(company.getShipperCode());
                express.setCompany(company);
                // A row becomes selected as soon as it gets a company, so it is ready to import.
                if (hadNoCompany && !mAdapter.getSelectList().contains(express)) {
                    mAdapter.getSelectList().add(express);
                }
                // The marker is the row index as a String, so remove(Object) deletes the entry
                // itself rather than an element at that index.
                if (mAdapter.getLoadingIndexList().contains(i + "")) {
                    mAdapter.getLoadingIndexList().remove(i + "");
                }
                // Writes the same object back into the list at the same position before the full
                // refresh.
                mAdapter.getList().set(i, express);
                mAdapter.notifyDataSetChanged();
                setSelectedCountText();
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Per-row company change picked from CompanyListActivity. Unlike updateExpressCompany, the
        // row is selected whether or not it had a company before.
        if (!ActivityUtils.isDestroyed(activity) && requestCode == CompanyListActivity.REQUEST_COMPANY && resultCode == Activity.RESULT_OK && data != null) {
            String companyJson = data.getStringExtra("company");
            String expressNo = data.getStringExtra("expressNo");
            // A null result from GsonUtils, for a missing or unparsable extra, leaves every row
            // unchanged.
            Company company = GsonUtils.fromJson(companyJson, Company.class);
            if (company != null) {
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    Express express = mAdapter.getItem(i);
                    // Only the first row with the returned number is updated; captureCallback
                    // keeps numbers unique, but the rename dialog compares against the typed text.
                    if (TextUtils.equals(expressNo, express.getExpressNo())) {
                        express.setShipperCode(company.getShipperCode());
                        express.setCompany(company);
                        if (!mAdapter.getSelectList().contains(express)) {
                            mAdapter.getSelectList().add(express);
                        }
                        mAdapter.getList().set(i, express);
                        mAdapter.notifyDataSetChanged();
                        setSelectedCountText();
                        break;
                    }
                }
            }
        } else if (!ActivityUtils.isDestroyed(activity) && requestCode == REQUEST_FILTER_COMPANY && resultCode == Activity.RESULT_OK) {
            // A result carrying company JSON sets the filter and shows its logo and short name; a
            // result without the extra clears the filter and restores the default icon and label.
            if(data != null && data.hasExtra("company")){
                String companyJson = data.getStringExtra("company");
                // An empty company string keeps whatever filter is current, since neither branch
                // runs for it.
                if(!TextUtils.isEmpty(companyJson)) {
                    Company company = GsonUtils.fromJson(companyJson, Company.class);
                    if (company != null) {
                        filterCompany = company;
                        GlideUtils.with(activity).load(company.getLogo()).roundedCorners(DimenUtils.dp2px(activity, 5)).into(filterLogoImageView);
                        filterNameTextView.setText(company.getSubname());
                    }
                }
            } else {
                filterCompany = null;
                GlideUtils.with(activity).load(R.drawable.ic_filter).roundedCorners(DimenUtils.dp2px(activity, 5)).into(filterLogoImageView);
                filterNameTextView.setText(R.string.zxing_batch_filter);
            }
        } else {
            // Any other request, or any result after the activity is destroyed, goes to the
            // parent.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Inner class so it can call setSelectedCountText and reach activity, mAdapter and the other
     * outer fields.
     */
    public class ExpressIdentifyAdapter extends CommonAdapter<Express> {
        /**
         * Selected rows, matched by Express equality in contains and remove; ownership stays with
         * the adapter and the activity edits it through getSelectList.
         */
        ArrayList<Express> selectList = new ArrayList<>();
        /**
         * Row positions, as strings, whose company lookup is still running; convert shows a
         * spinner for each.
         */
        ArrayList<String> loadingIndexList = new ArrayList<>();

        public ExpressIdentifyAdapter(EasyActivity activity) {
            super(activity, R.layout.express_identify_list_item);
        }

        public ArrayList<Express> getSelectList() {
            return selectList;
        }

        public ArrayList<String> getLoadingIndexList() {
            return loadingIndexList;
        }

        /**
         * Clears first, then copies only items present in the current list and not yet added, so
         * null empties the selection and duplicates are dropped.
         */
        public void setSelectList(List<Express> list) {
            getSelectList().clear();
            for (int i = 0; list != null && i < list.size(); i++) {
                if (getList() != null && getList().contains(list.get(i))) {
                    if (!getSelectList().contains(list.get(i))) {
                        getSelectList().add(list.get(i));
                    }
                }
            }
            notifyDataSetChanged();
            // Refreshes both the rows and the count label, so every selection change through here
            // keeps them in step.
            setSelectedCountText();
        }

        /**
         * Toggles one row and redraws only that position, then updates the label.
         */
        public void select(Express item, int position) {
            if (getSelectList().contains(item)) {
                getSelectList().remove(item);
            } else {
                getSelectList().add(item);
            }
            notifyItemChanged(position);
            setSelectedCountText();
        }

        @Override
        public void convert(ViewHolder holder, Express item, int position) {
            // A null row is left unbound.
            if (item == null) {
                return;
            }

            // With a company, the logo is loaded and the number is prefixed by the company's short
            // name; without one, the default logo and the bare number are shown.
            if (item.getCompany() != null) {
                // Appending "" hands GlideUtils a String even when the logo is null.
                GlideUtils.with(activity).load(item.getCompany().getLogo() + "").placeholder(R.drawable.company_default).roundedCorners(DimenUtils.dp2px(activity, 5)).into(holder.getView(R.id.express_identify_list_item_company_logo));
                holder.setTextFt(R.id.express_identify_list_item_expressno, ExpressUtils.getCompanySubName(activity, item.getCompany()) + " " + item.getExpressNo());
            } else {
                GlideUtils.with(activity).load(R.drawable.company_default).placeholder(R.drawable.company_default).roundedCorners(DimenUtils.dp2px(activity, 5)).into(holder.getView(R.id.express_identify_list_item_company_logo));
                holder.setTextFt(R.id.express_identify_list_item_expressno,  item.getExpressNo());
            }

            holder.setTextFt(R.id.express_identify_list_item_remark, item.getRemark());
            // The remark view is hidden when the remark is null or empty.
            holder.setVisible(R.id.express_identify_list_item_remark, !TextUtils.isEmpty(item.getRemark()));
            // Loading state is looked up by position, so it belongs to whichever row sits at that
            // index.
            holder.setVisible(R.id.express_identify_list_item_loading, getLoadingIndexList().contains(position + ""));
            holder.setSelected(R.id.express_identify_list_item_select, getSelectList().contains(item));
            holder.setOnClickListener(R.id.express_identify_list_item_choose, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Item order fixes the meaning of which below: 0 is change number, 1 is change
                    // company, 2 is change remark.
                    String[] array = new String[]{getString(R.string.express_identify_change_number), getString(R.string.express_identify_change_company), getString(R.string.express_identify_change_remark)};
                    EasyAlertDialogFragment.newInstance().title("").items(array, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            if (which == 0) {
                                EasyInputDialogFragment.newInstance().title(R.string.express_identify_change_number).content(item.getExpressNo()).positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyInputDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyInputDialogFragment dialog, EditText editText) {
                                        if (!TextUtils.isEmpty(editText.getText())) {
                                            // Accepts the new number only if it matches no row:
                                            // the loop breaks on a match, and the rename runs when
                                            // the loop reaches the last index without one. With 3
                                            // rows and no match it runs at i == 2; typing the
                                            // row's own current number counts as a match and
                                            // changes nothing.
                                            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                                                if (TextUtils.equals(mAdapter.getItem(i).getExpressNo(), editText.getText())) {
                                                    break;
                                                }
                                                if (i == mAdapter.getItemCount() - 1) {
                                                    item.setExpressNo(editText.getText().toString());
                                                    // The item and position are those captured when the
                                                    // row was bound, so the write lands at that bound
                                                    // position.
                                                    getList().set(position, item);
                                                    mAdapter.notifyDataSetChanged();
                                                    setSelectedCountText();
                                                }
                                            }
                                        }
                                        KeyboardUtils.hideKeyboard(editText);
                                    }
                                }).show(activity);
                            }
                            if (which == 1) {
                                // The picker gets the row's number back as expressNo, which
                                // onActivityResult uses to find the row; shipperCode is passed
                                // empty.
                                activity.startActivityForResult(new Intent(activity, CompanyListActivity.class).putExtra("expressNo", item.getExpressNo()).putExtra("shipperCode", ""), CompanyListActivity.REQUEST_COMPANY);
                            }
                            if (which == 2) {
                                EasyInputDialogFragment.newInstance().title(R.string.express_identify_change_remark).content(item.getRemark()).positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyInputDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyInputDialogFragment dialog, EditText editText) {
                                        if (!TextUtils.isEmpty(editText.getText())) {
                                            // An empty remark is ignored, so this dialog cannot
                                            // clear a remark once set.
                                            item.setRemark(editText.getText().toString());
                                            getList().set(position, item);
                                            mAdapter.notifyDataSetChanged();
                                            setSelectedCountText();
                                        }
                                        KeyboardUtils.hideKeyboard(editText);
                                    }
                                }).show(activity);
                            }
                        }
                    }).show(activity);
                }
            });

            // Mirrors the selection on the whole row view as well as on the select icon.
            holder.itemView.setSelected(getSelectList().contains(item));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row toggles its selection; the choose icon has its own listener
                    // for the edit menu.
                    ExpressIdentifyAdapter.this.select(item, position);
                }
            });
        }
    }
}
