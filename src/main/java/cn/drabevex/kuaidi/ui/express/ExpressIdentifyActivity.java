/*
 * Loads express entries from the file named by the "path" extra, lets the user pick, edit and
 * batch-edit them, looks up each entry's company online, and uploads the picked entries that have
 * a company. onCreate checks the path, binds views and wires the buttons, and onInitData reads the
 * file into the adapter and starts the company lookup. The lookup callbacks and company picks
 * returned from CompanyListActivity both go through updateExpressCompany. That method changes the
 * adapter's two shared lists: selectList holds the chosen Express objects, and loadingIndexList
 * holds the row positions, as strings, that show a spinner.
 */
package cn.drabevex.kuaidi.ui.express;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyInputDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.KeyboardUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.kuaidi.R;
import cn.drabevex.kuaidi.ui.company.Company;
import cn.drabevex.kuaidi.ui.company.CompanyHttpClient;
import cn.drabevex.kuaidi.ui.company.CompanyListActivity;
import cn.drabevex.kuaidi.util.ExpressUtils;

import com.google.zxing.client.android.BeepManager;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ExpressIdentifyActivity extends EasyActivity {
    public final static int REQUEST_CODE_EXPRESS_IDENTIFY = 2001;

    private LoadingLayout mLoadingLayout;
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private TextView selectedCountText;
    private TextView selectAllText;

    private ExpressIdentifyAdapter mAdapter;

    /**
     * Holds the player from the last beep so that a later beep can stop it before replacing it.
     */
    private MediaPlayer mediaPlayer;
    private BeepManager beepManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no path or an empty one there is nothing to read, so the screen reports
        // RESULT_CANCELED and closes before the layout is inflated; the return keeps the rest of
        // onCreate from touching views that were never found.
        if(!getIntent().hasExtra("path") || TextUtils.isEmpty(BundleUtils.getExtra(getIntent(), "path", ""))){
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // Used only by the completion callback of the company lookup in onInitData.
        beepManager = new BeepManager(activity);

        setContentView(R.layout.express_identify_activity);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mRecyclerView = ViewFindUtils.findView(view, cn.drabevex.android.R.id.swipe_target);
        selectedCountText = ViewFindUtils.findView(view, R.id.express_identify_selected);
        selectAllText = ViewFindUtils.findView(view, R.id.express_identify_select_all);

        mTitleBar.setTitle(R.string.express_identify_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        mAdapter = new ExpressIdentifyAdapter(activity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);

        ViewFindUtils.setOnClickListener(view, R.id.express_identify_select_all, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between all and none: when every row is already selected the selection
                // is cleared, otherwise all rows are selected. On an empty list the size check is
                // 0 == 0 but the count check fails, so it takes the else branch, which selects
                // nothing. setSelectList also refreshes the counter and this button's label.
                if(mAdapter.getSelectList().size() == mAdapter.getItemCount() && mAdapter.getItemCount() != 0){
                    mAdapter.setSelectList(null);
                }else {
                    mAdapter.setSelectList(mAdapter.getList());
                }
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.express_identify_batch_company, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked company returns through onActivityResult with no "expressNo" extra,
                // so it is applied to every selected row.
                if(mAdapter.getItemCount() <= 0){
                    return;
                }
                activity.startActivityForResult(new Intent(activity, CompanyListActivity.class).putExtra("showDelete", 0), CompanyListActivity.REQUEST_COMPANY);
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.express_identify_batch_remark, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mAdapter.getItemCount() <= 0){
                    return;
                }
                // The remark goes onto every row, selected or not; an empty input leaves all
                // remarks as they were but still hides the keyboard.
                EasyInputDialogFragment.newInstance().title(R.string.express_manage_batch_remark).content("").positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyInputDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyInputDialogFragment dialog, EditText inputEditText) {
                        if(!TextUtils.isEmpty(inputEditText.getText())){
                            for(int i=0;i<mAdapter.getItemCount();i++){
                                mAdapter.getItem(i).setRemark(inputEditText.getText().toString());
                            }
                            mAdapter.notifyDataSetChanged();
                            setSelectedCountText();
                        }
                        KeyboardUtils.hideKeyboard(inputEditText);
                    }
                }).show(activity);
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.express_identify_import, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only selected entries that already have a company are uploaded. For example, 5
                // selected rows of which 2 have no company send 3 entries, and if none qualify the
                // tap does nothing.
                List<Express> uploadExpresslist = new ArrayList<>();
                for(Express express : mAdapter.getSelectList()){
                    if(express.getCompany() != null){
                        uploadExpresslist.add(express);
                    }
                }
                if(uploadExpresslist.size() <= 0){
                    return;
                }
                LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_waiting).text(R.string.express_importing).show(activity);
                ExpressHttpClient.userExpressUpload(activity, uploadExpresslist, new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent easyEvent) throws Throwable {
                        LoadingDialogFragment.dismissCurrent(activity);
                        // Code 0 counts as success and closes the screen with RESULT_OK; any other
                        // code only shows a toast, so the user stays on the list and can try
                        // again.
                        if(easyEvent.code == 0){
                            ToastUtils.show(activity, R.string.express_import_success);
                            setResult(Activity.RESULT_OK);
                            finish();
                        }else {
                            ToastUtils.show(activity, R.string.express_import_fail);
                        }
                    }
                });
            }
        });

        activity.setNavigationBar(ContextCompat.getColor(activity, cn.drabevex.android.R.color.bottomnavbar_background), ViewFindUtils.findView(view, R.id.express_identify_layout), null);
    }

    /**
     * Shows the selected count in the label and switches the select-all button to its cancel text
     * when every row of a non-empty list is selected, using the same test as the select-all click.
     */
    public void setSelectedCountText(){
        selectedCountText.setText(String.format(activity.getString(R.string.express_manage_selected), "" + mAdapter.getSelectList().size()));
        if(mAdapter.getSelectList().size() == mAdapter.getItemCount() && mAdapter.getItemCount() != 0){
            selectAllText.setText(R.string.express_manage_select_cancel);
        }else {
            selectAllText.setText(R.string.express_manage_select_all);
        }
    }

    @Override
    public void onInitData() {
        String path = BundleUtils.getExtra(getIntent(), "path", "");
        List<Express> expressList = null;
        // The reader is picked by extension with a case-sensitive check: "a.xlsx" goes to
        // xlsxRead, while "a.XLSX" or any other name goes to txtRead.
        if(path.endsWith(".xlsx")){
            expressList = ExpressUtils.xlsxRead(activity, path);
        }else {
            expressList = ExpressUtils.txtRead(activity, path);
        }
        // A file that yields no entries, or that fails to read (null), cancels the screen just as
        // a missing path does.
        if(expressList == null || expressList.size() <= 0){
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        mAdapter.setItems(expressList);
        // Every row starts selected; setSelectList copies the entries into its own list, so the
        // selection never shares storage with the row list.
        mAdapter.setSelectList(expressList);
        if(NetworkUtils.isConnected(activity)) {
            // A retry after the no-network text uncovers the list again.
            mLoadingLayout.hide();
            // The whole row list is sent for lookup, and the first callback runs once for each
            // entry reported back.
            CompanyHttpClient.autoSelectInfoList(activity, mAdapter.getList(), new Consumer<Express>() {
                @Override
                public void accept(Express express) throws Throwable {
                    // An entry reported without a company marks its row as still loading, storing
                    // the position as a string (row 3 becomes "3") to match convert's check, and
                    // scrolls to that row. Only the first row with that number is marked.
                    if (express.getCompany() == null) {
                        for(int i=0;i<mAdapter.getItemCount();i++){
                            if(TextUtils.equals(mAdapter.getItem(i).getExpressNo(), express.getExpressNo())){
                                mAdapter.getLoadingIndexList().add("" + i);
                                mRecyclerView.smoothScrollToPosition(i);
                                break;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        setSelectedCountText();
                    }
                    if(express.getCompany() != null){
                        updateExpressCompany(express.getExpressNo(), express.getCompany());
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    // On failure every spinner is removed; companies already applied by earlier
                    // callbacks stay on their rows.
                    mAdapter.getLoadingIndexList().clear();
                    mAdapter.notifyDataSetChanged();
                    setSelectedCountText();
                }
            }, new Action() {
                @Override
                public void run() throws Throwable {
                    mAdapter.getLoadingIndexList().clear();
                    mAdapter.notifyDataSetChanged();
                    setSelectedCountText();
                    // Any earlier beep is stopped first, so two beeps never play at once when the
                    // lookup is run again.
                    if(mediaPlayer != null){
                        mediaPlayer.stop();
                        mediaPlayer = null;
                    }
                    mediaPlayer = beepManager.playBeepSound();
                }
            });
        }else {
            // Without a network the list is covered by a message whose retry tap runs onInitData
            // again, which rereads the file and selects every row once more.
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    /**
     * Applies a company to the first row whose number equals expressNo: it sets the shipper code
     * and company, adds the row to the selection if it is missing, and clears its spinner. If no
     * row matches, nothing changes.
     */
    public void updateExpressCompany(String expressNo, Company company){
        for(int i=0;i<mAdapter.getItemCount();i++){
            Express ideExpress = mAdapter.getItem(i);
            if(TextUtils.equals(expressNo, ideExpress.getExpressNo())){
                ideExpress.setShipperCode(company.getShipperCode());
                ideExpress.setCompany(company);
                if(!mAdapter.getSelectList().contains(ideExpress)){
                    mAdapter.getSelectList().add(ideExpress);
                }
                if(mAdapter.getLoadingIndexList().contains("" + i)){
                    // The argument is a String, so this calls remove(Object) and drops the
                    // matching entry by value, not the element at index i.
                    mAdapter.getLoadingIndexList().remove("" + i);
                }
                mAdapter.getList().set(i, ideExpress);
                mAdapter.notifyDataSetChanged();
                setSelectedCountText();
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Company picks are handled only while the activity is alive and the result carries data;
        // any other result goes to the base class.
        if (!ActivityUtils.isDestroyed(activity) && requestCode == CompanyListActivity.REQUEST_COMPANY && resultCode == Activity.RESULT_OK && data != null) {
            Company company = GsonUtils.fromJson(data.getStringExtra("company"), Company.class);
            if(company != null){
                String expressNo = data.getStringExtra("expressNo");
                // The per-row menu sends "expressNo", so only that row changes. The batch button
                // sends none, so the company goes to every selected row.
                if(!TextUtils.isEmpty(expressNo)) {
                    updateExpressCompany(expressNo, company);
                }else {
                    // Each row visited here is already in selectList, so updateExpressCompany
                    // never adds to the list while this loop walks it.
                    for(int i=0;i<mAdapter.getSelectList().size();i++){
                        Express ideExpress = mAdapter.getSelectList().get(i);
                        updateExpressCompany(ideExpress.getExpressNo(), company);
                    }
                }
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Rows come from CommonAdapter's list. The two extra lists are exposed through getters and
     * changed directly by the activity, which must call notifyDataSetChanged afterwards.
     */
    public class ExpressIdentifyAdapter extends CommonAdapter<Express> {
        ArrayList<Express> selectList = new ArrayList<>();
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
         * Rebuilds the selection from the argument, keeping only entries present in the row list
         * and skipping duplicates; null or an empty list clears it. Because the selection is
         * cleared first and refilled from the argument, passing getList() copies the rows rather
         * than sharing the list.
         */
        public void setSelectList(List<Express> selectList) {
            getSelectList().clear();
            for (int i = 0; selectList != null && i < selectList.size(); i++) {
                if(getList() != null && getList().contains(selectList.get(i)) && !getSelectList().contains(selectList.get(i))) {
                    getSelectList().add(selectList.get(i));
                }
            }
            notifyDataSetChanged();
            setSelectedCountText();
        }

        /**
         * Flips one row in or out of the selection and redraws just that row, along with the
         * counter.
         */
        public void select(Express item, int position){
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
            if(item == null){
                return;
            }
            // A known company shows its logo and short name before the number; otherwise the
            // default logo and the bare number are shown.
            if(item.getCompany() != null){
                GlideUtils.with(activity).load("" + item.getCompany().getLogo()).placeholder(R.drawable.company_default).roundedCorners(DimenUtils.dp2px(activity, 5)).into(holder.getView(R.id.express_identify_list_item_company_logo));
                holder.setTextFt(R.id.express_identify_list_item_expressno, ExpressUtils.getCompanySubName(activity, item.getCompany()) + " " + item.getExpressNo());
            }else {
                GlideUtils.with(activity).load(R.drawable.company_default).placeholder(R.drawable.company_default).roundedCorners(DimenUtils.dp2px(activity, 5)).into(holder.getView(R.id.express_identify_list_item_company_logo));
                holder.setTextFt(R.id.express_identify_list_item_expressno, item.getExpressNo());
            }
            holder.setTextFt(R.id.express_identify_list_item_remark, item.getRemark());
            holder.setVisible(R.id.express_identify_list_item_remark, !TextUtils.isEmpty(item.getRemark()));
            // The spinner shows when this position, as a string, is in loadingIndexList, the form
            // in which onInitData stores it.
            holder.setVisible(R.id.express_identify_list_item_loading, getLoadingIndexList().contains("" + position));
            holder.setSelected(R.id.express_identify_list_item_select, getSelectList().contains(item));
            holder.setOnClickListener(R.id.express_identify_list_item_choose, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu order sets the indexes checked below: 0 edits the number, 1 picks a
                    // company and 2 edits the remark.
                    String[] menuArray = new String[]{getString(R.string.express_identify_change_number), getString(R.string.express_identify_change_company), getString(R.string.express_identify_change_remark)};
                    EasyAlertDialogFragment.newInstance().title("").items(menuArray, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            if (which == 0) {
                                EasyInputDialogFragment.newInstance().title(R.string.express_identify_change_number).content(item.getExpressNo()).positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyInputDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyInputDialogFragment dialog, EditText inputEditText) {
                                        if(!TextUtils.isEmpty(inputEditText.getText())){
                                            // the new number is ignored if it is already in the list
                                            boolean isOK = true;
                                            for(int i=0;i<mAdapter.getItemCount();i++){
                                                // TextUtils.equals compares the text content of the
                                                // String and the Editable. The row being edited is
                                                // also checked, so entering its own current number
                                                // changes nothing.
                                                if(TextUtils.equals(mAdapter.getItem(i).getExpressNo(), inputEditText.getText())){
                                                    isOK = false;
                                                    break;
                                                }
                                            }
                                            if(isOK) {
                                                item.setExpressNo(inputEditText.getText().toString());
                                                mAdapter.getList().set(position, item);
                                                mAdapter.notifyDataSetChanged();
                                                setSelectedCountText();
                                            }
                                        }
                                        KeyboardUtils.hideKeyboard(inputEditText);
                                    }
                                }).show(activity);
                            }
                            if (which == 1) {
                                // Passing this row's number makes onActivityResult update only
                                // this row instead of the whole selection.
                                activity.startActivityForResult(new Intent(activity, CompanyListActivity.class).putExtra("expressNo", item.getExpressNo()).putExtra("shipperCode", ""), CompanyListActivity.REQUEST_COMPANY);
                            }
                            if (which == 2) {
                                EasyInputDialogFragment.newInstance().title(R.string.express_identify_change_remark).content(item.getRemark()).positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyInputDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyInputDialogFragment dialog, EditText inputEditText) {
                                        if(!TextUtils.isEmpty(inputEditText.getText())){
                                            item.setRemark(inputEditText.getText().toString());
                                            mAdapter.getList().set(position, item);
                                            mAdapter.notifyDataSetChanged();
                                            setSelectedCountText();
                                        }
                                        KeyboardUtils.hideKeyboard(inputEditText);
                                    }
                                }).show(activity);
                            }
                        }
                    }).show(activity);
                }
            });
            // The row view's selected state matches the selection indicator, so both change
            // together.
            holder.itemView.setSelected(getSelectList().contains(item));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured at bind time; the tap toggles this item and redraws
                    // that position.
                    select(item, position);
                }
            });
        }
    }
}
